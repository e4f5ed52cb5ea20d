/*
 * Serves the cover bitmap from an audio source's metadata as a raster, scaled down by the sample
 * size and then cut to the requested region by the shared fallback crop.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Decodes the cover picture embedded in an audio source; a source without one has a zero size.
 */
class AudioCoverDecoder(private val source: AudioSource) : RasterDecoder() {

    /**
     * Calls fetchMetadata on every read rather than storing the bitmap.
     */
    private val cover: Bitmap?
        get() = source.fetchMetadata().cover

    override fun decodeSize(): ImageSize = cover?.let { ImageSize(it.width, it.height) } ?: ImageSize.ZERO

    override fun decodeAsBitmap(rect: MultiRect?, sampleSize: Int): Bitmap? {
        val ss = sampleSize.coerceAtLeast(1)
        // Each side is divided and kept at least 1, e.g. a 300x200 cover at sample 4 becomes
        // 75x50.
        val bitmap = cover?.let { Bitmap.createScaledBitmap(it, (it.width / ss).coerceAtLeast(1), (it.height / ss).coerceAtLeast(1), true) }
        return fallbackCrop(bitmap, rect, ss)
    }
}
