/*
 * Implementers write only release, and close forwards to it, so every closing path frees the
 * memory the same way.
 */
package app.geometry

/**
 * A resource that holds native or codec memory until [release] is called; usable with `use {}`.
 */
interface CloseableResource : AutoCloseable {
    fun release()

    override fun close() = release()
}
