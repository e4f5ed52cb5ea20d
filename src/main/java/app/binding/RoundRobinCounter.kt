/*
 * Each read of next yields the following value of 1, 2, ... 7, 0, then repeats.
 */
package app.binding

import androidx.annotation.MainThread

internal object RoundRobinCounter {
    private const val SIZE = 8
    private var counter = 0

    val next: Int
        get() = advance()

    @MainThread
    private fun advance(): Int {
        counter = (counter+1)%SIZE
        return counter
    }
}
