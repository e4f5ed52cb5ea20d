/*
 * Pools ShortArray buffers by exact length, and can be used from several threads. obtain returns a
 * kept array, which still holds its old samples, or else allocates a zeroed new one. release keeps
 * at most four arrays for each length.
 */
package app.layout

/**
 * Sample arrays given back after use, kept by size so that a new buffer of the same size can take
 * one instead of allocating.
 */
object ArrayPool {
    private const val MAX_PER_SIZE = 4
    private val pool = HashMap<Int, ArrayDeque<ShortArray>>()

    @JvmStatic
    fun obtain(size: Int): ShortArray = synchronized(pool) { pool[size]?.removeLastOrNull() } ?: ShortArray(size)

    @JvmStatic
    fun release(array: ShortArray) = synchronized(pool) {
        val arrays = pool.getOrPut(array.size) { ArrayDeque() }
        // The identity check stops one array from being queued twice and then handed to two
        // owners.
        if (arrays.size < MAX_PER_SIZE && arrays.none { it === array }) arrays.addLast(array)
    }
}
