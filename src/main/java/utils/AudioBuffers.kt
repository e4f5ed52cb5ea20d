/*
 * Holds a helper that zeroes a short sample buffer in place.
 */
package utils

object AudioBuffers {
    /** Fills the buffer with silence. */
    @JvmStatic
    fun clear(buffer: ShortArray) = buffer.fill(0)
}
