package lifecycle

/**
 * Something that holds resources until [release] is called; close() releases it, so it can be
 * used with use {}.
 */
interface Releasable : AutoCloseable {
    fun release()

    override fun close() = release()
}
