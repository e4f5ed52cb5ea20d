/*
 * Decodes one video frame at a given time into a bitmap and keeps the uncropped frames in a shared
 * LRU cache bounded by size. decodeAsBitmap looks up the cache by source, time and sample size,
 * calls generate on a miss, then crops the result with Decoder.fallbackCrop. generate waits for
 * the thumbnail generator's callback to supply the bitmap. ThumbInfo provides the equality and
 * hashing of the cache key.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.annotation.Keep
import app.layout.ResettableLazy as LazyReference
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.roundToInt

@Keep
open class VideoThumbnailDecoder(
    context: Context,
    private val source: VideoSource,
    private val time: Long
) : RasterDecoder() {

    private var uiDensity: Float = context.resources.displayMetrics.density

    companion object {
        private val lruCacheReference = LazyReference {
            // The capacity counts bytes through sizeOf, so a 1920x1080 frame costs 8,294,400 of
            // the 10,485,760 budget, and only one such frame fits at a time.
            object : LruCache<ThumbInfo, Bitmap>(10 * 1024 * 1024) {
                // Byte size of a 4 bytes per pixel bitmap
                override fun sizeOf(thumbInfo: ThumbInfo?, bitmap: Bitmap?): Int {
                    return bitmap?.run { width * height * 4 } ?: 0
                }
            }
        }
        val lruCache: LruCache<ThumbInfo, Bitmap> by lruCacheReference
    }

    override val drawable: Drawable get() {
        // This is 64 density-independent units, so at density 2.0 the bitmap is requested at
        // 128x128.
        val size = 64f
        return BitmapDrawable(
            resources,
            getBitmap(
                (size * uiDensity).roundToInt(),
                (size * uiDensity).roundToInt(),
                true,
                null
            )
        )
    }

    override fun decodeAsBitmap(rect: MultiRect?, sampleSize: Int): Bitmap? {
        // Sample sizes below 1 are treated as 1, so the divisions below never divide by zero.
        val ss = sampleSize.coerceAtLeast(1)
        var bitmap: Bitmap?

        // All negative times share the same cache entry. The cache holds the uncropped frame for
        // each sample size; the crop is cut out per request.
        bitmap = lruCache[ThumbInfo(source, time.takeIf { it >= 0 } ?: -1, ss)]

        if (bitmap == null) {
            // Integer division scales the frame, so a 1920x1080 source at sample size 2 yields
            // 960x540.
            bitmap = generate(size.width / ss, size.height / ss)

            if (bitmap != null) {
                lruCache.put(ThumbInfo(source, time.takeIf { it >= 0 } ?: -1, ss), bitmap)
            }
        }
        return Decoder.fallbackCrop(bitmap, rect, ss)
    }

    private fun generate(width: Int, height: Int): Bitmap? {
        val wait = ThreadUtils.ResultHolder<Bitmap?>()

        VideoThumbnailGenerator.acquire().use { generator ->
            generator.requestThumbnail(source, timeInNanoseconds = time * 1000, width, height) {
                wait.setResult(it.result)
            }
        }

        // Returns the value the callback passed to setResult.
        return wait.waitForResult()
    }

    override fun decodeSize(): ImageSize {
        // Reports a zero size when the source gives no format info.
        return source.fetchFormatInfo()?.size ?: ImageSize.ZERO
    }

    /**
     * Used as the cache key, so equal source, time and sample size must give equal hash codes.
     */
    class ThumbInfo(val source: VideoSource, val time: Long, val sampleSize: Int) {
        override fun hashCode(): Int {
            return (source.hashCode() * 31 + time.hashCode()) * 31 + sampleSize
        }

        override fun equals(other: Any?): Boolean {
            return source == (other as? ThumbInfo)?.source && time == (other as? ThumbInfo)?.time &&
                sampleSize == (other as? ThumbInfo)?.sampleSize
        }
    }
}
