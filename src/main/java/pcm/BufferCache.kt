/*
 * Pairs one cached value with a validity flag.
 */
package pcm

import app.layout.ArrayPool

/**
 * Holds one reusable sample array. The user marks [entry] valid while the array still fits and
 * hands a replaced array to [onRelease], which gives it back to the [ArrayPool].
 */
class BufferCache<T : Any> {

    class Entry {
        var valid: Boolean = false
    }

    val entry = Entry()

    var value: T? = null

    fun onRelease(value: T) {
        // Only ShortArray values go back to ArrayPool; a value of any other type is just dropped.
        if (value is ShortArray) ArrayPool.release(value)
    }

    /**
     * Returns the held array, clears the value and marks the entry invalid, so the next user must
     * allocate again.
     */
    fun release() {
        value?.let { onRelease(it) }
        value = null
        entry.valid = false
    }
}
