/*
 * update writes the flag under this object's monitor and wakes every waiter; the volatile field
 * lets the flag be read without locking.
 */
package sync

/**
 * Whether a decode-and-play loop has work. The loop waits on this object while it is idle; every
 * update wakes it.
 */
class DecodeAndPlay(value: Boolean) {
    @Volatile
    var value: Boolean = value
        private set

    val isIdle: Boolean
        get() = !value

    fun update(value: Boolean) = synchronized(this) {
        this.value = value
        (this as Object).notifyAll()
    }
}
