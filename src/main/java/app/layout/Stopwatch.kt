/*
 * Logs the time between start and logElapsed in milliseconds under a label; measure wraps a block
 * and logs even when it throws.
 */
package app.layout

import android.util.Log

class Stopwatch {
    private var startNanos = 0L
    private var label: String = ""

    fun start(name: String) {
        label = name
        startNanos = System.nanoTime()
    }

    fun logElapsed() {
        Log.i("TimeIt", label + " take " + (System.nanoTime() - startNanos) / 1000000f + "ms")
    }

    inline
    fun <T> measure(name: String, block: () -> T) : T {
        start(name)
        try {
            return block()
        } finally {
            logElapsed()
        }
    }
}
