/*
 * Keeps one shared pool, reached through getInstance(), of at most eight bitmaps. obtain scans the
 * pool for a bitmap with equal width, height and config and removes it from the pool, or else
 * creates a new bitmap. Both methods synchronize on the instance.
 */
package app.layout

import android.graphics.Bitmap

/**
 * Keeps bitmaps handed back with [recycle] and hands them out again for the same size and config.
 * A bitmap from the pool may hold old pixels.
 */
class BitmapPool private constructor() {
    private val free = ArrayList<Bitmap>()

    @Synchronized
    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val index = free.indexOfFirst { it.width == width && it.height == height && it.config == config }
        return if (index >= 0) free.removeAt(index) else Bitmap.createBitmap(width, height, config)
    }

    @Synchronized
    fun recycle(bitmap: Bitmap?) {
        // Only live, mutable bitmaps are kept, since a recycled bitmap can't be drawn and an
        // immutable one can't be written. Once MAX_SIZE bitmaps are held, further bitmaps are
        // simply not kept.
        if (bitmap != null && !bitmap.isRecycled && bitmap.isMutable && free.size < MAX_SIZE) free.add(bitmap)
    }

    companion object {
        private const val MAX_SIZE = 8
        private val instance = BitmapPool()

        @JvmStatic
        fun getInstance(): BitmapPool = instance
    }
}
