/*
 * Reads raster images through BitmapFactory, opening a fresh stream from either a resource id or a
 * uri for every step. decodeSize reads only the header. decodeAsBitmap is the single path all
 * getBitmap overloads end in: it picks a region decode or a full decode, brings the bitmap to the
 * exact requested scale and then turns it. EXIF rotation is read once, lazily, and affects sizes
 * and pixels only after fixExifRotation is called; once set, that flag stays set.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState
import java.io.InputStream
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Decodes JPEG, PNG, WEBP, GIF, BMP and HEIC images of resources, files, content and asset uris with
 * [BitmapFactory]: whole or as a region, at a sample size, turned by the EXIF orientation once
 * [fixExifRotation] was called.
 */
open class RasterDecoder : Decoder {

    /**
     * Zero means the source is a uri; any other value makes openStream and getUri use the resource
     * instead.
     */
    @DrawableRes
    private var resourceId = 0
    /**
     * Set only by fixExifRotation and never cleared; while false, sizes and bitmaps keep the
     * stored pixel orientation.
     */
    private var exifRotationFixed = false

    /**
     * Leaves resourceId at 0, so streams come from the uri the base class's getUri returns.
     */
    constructor() : super()

    constructor(resources: Resources, @DrawableRes resourceId: Int) : super(resources) {
        this.resourceId = resourceId
    }

    constructor(resources: Resources, uri: Uri) : super(resources, uri)

    override fun getUri(): Uri? = if (resourceId != 0) resourceToUri(resources, resourceId) else super.getUri()

    /**
     * Each call opens a new stream; every caller here wraps it in use so it is closed after the
     * single read.
     */
    private fun openStream(): InputStream =
        if (resourceId != 0) resources.openRawResource(resourceId) else getInputStream(getUri())

    /**
     * Read once on first access. Flips, transposes, a missing tag and any read failure all yield
     * 0, so only the three pure rotations ever turn the image.
     */
    private val exifRotation by lazy {
        try {
            when (openStream().use { ExifInterface(it) }.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Reports the EXIF angle even before fixExifRotation; isTurned and decodeAsBitmap are what
     * check the flag.
     */
    override val rotation: Int
        get() = exifRotation

    /**
     * True only for 90 or 270 once fixExifRotation was called; 180 keeps width and height, so it
     * needs no swap.
     */
    private val isTurned: Boolean
        get() = exifRotationFixed && rotation % 180 != 0

    /**
     * The flag changes the size decodeSize reports for 90 and 270, which is why the size is
     * invalidated right after.
     */
    override fun fixExifRotation() {
        exifRotationFixed = true
        invalidateSize()
    }

    /**
     * Decodes the full-size bitmap again on every access.
     */
    override val drawable: Drawable?
        get() = BitmapDrawable(resources, getBitmap(size.width, size.height, true, null))

    override fun decodeSize(): ImageSize {
        // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
        // allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            openStream().use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            return ImageSize.ZERO
        }
        val width = options.outWidth
        val height = options.outHeight
        return when {
            // BitmapFactory leaves outWidth and outHeight at -1 when it cannot read the header,
            // which lands here as ZERO.
            width <= 0 || height <= 0 -> ImageSize.ZERO
            // A stored 4000x3000 image with EXIF 90, after fixExifRotation, reports
            // ImageSize(3000, 4000, 90).
            isTurned -> ImageSize(height, width, rotation)
            else -> ImageSize(width, height, rotation)
        }
    }

    /**
     * Decodes [rect] (in the pixels of [size], the whole source if null) at 1 / [sampleSize].
     */
    open fun decodeAsBitmap(rect: MultiRect?, sampleSize: Int): Bitmap? {
        // Zero or negative sample sizes are treated as 1.
        val ss = sampleSize.coerceAtLeast(1)
        val options = BitmapFactory.Options().apply { inSampleSize = ss }
        // Without fixExifRotation the rect is taken in stored pixels and the result is left
        // unrotated.
        val rotate = if (exifRotationFixed) rotation else 0
        val region = rect?.let { sourceRect(it, rotate) }
        // size is already swapped when turned, so this swaps it back to the stored dimensions the
        // full decode is scaled against.
        val stored = if (isTurned) ImageSize(size.height, size.width) else size
        // The decoder rounds the sample size down to a power of two, so each result is brought to the exact one.
        val bitmap = try {
            // A region decode is tried first. If there is no region, or the region decode yields
            // null, the whole stream is decoded and handed to fallbackCrop together with the
            // region. For example, a stored 4000x3000 image at sample 3 decodes at 2 into
            // 2000x1500 and is scaled to 1333x1000.
            region?.let { decodeRegion(it, options) } ?: fallbackCrop(
                openStream().use { BitmapFactory.decodeStream(it, null, options) }
                    ?.let { scaled(it, stored.width / ss, stored.height / ss) },
                region?.let { MultiRect(it) },
                ss
            )
        } catch (e: Exception) {
            // Any exception from either path is printed and becomes a null result, as does a null
            // from fallbackCrop.
            e.printStackTrace()
            null
        } ?: return null

        // A region is in stored pixels, so a 600x400 region at sample 2 ends as 300x200 before
        // rotation.
        val exact = if (region == null) bitmap else scaled(bitmap, region.width() / ss, region.height() / ss)
        // createBitmap with the rotation matrix returns a new bitmap with width and height swapped
        // for 90 and 270; filter true smooths the resampled pixels.
        return if (rotate == 0) exact else {
            Bitmap.createBitmap(exact, 0, 0, exact.width, exact.height, Matrix().apply { postRotate(rotate.toFloat()) }, true)
        }
    }

    /**
     * Any failure, or a source BitmapRegionDecoder cannot open, gives null so decodeAsBitmap falls
     * back to the full decode. The region decoder is recycled even when decodeRegion throws.
     */
    private fun decodeRegion(region: Rect, options: BitmapFactory.Options): Bitmap? = try {
        openStream().use { BitmapRegionDecoder.newInstance(it) }?.let { decoder ->
            try {
                decoder.decodeRegion(region, options)
            } finally {
                decoder.recycle()
            }
        }
    } catch (e: Exception) {
        null
    }

    /** Maps a rect of the (possibly turned) [size] onto the pixels of the stored image. */
    private fun sourceRect(rect: MultiRect, rotate: Int): Rect {
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        // With a displayed size of 400x300 and 90 degrees, rect (0, 0, 100, 50) maps to (0, 300,
        // 50, 400) in the stored 300x400 image.
        val mapped = when (rotate) {
            90 -> RectF(rect.top, w - rect.right, rect.bottom, w - rect.left)
            180 -> RectF(w - rect.right, h - rect.bottom, w - rect.left, h - rect.top)
            270 -> RectF(h - rect.bottom, rect.left, h - rect.top, rect.right)
            else -> RectF(rect)
        }
        // round takes each edge to the nearest integer.
        return Rect().also { mapped.round(it) }
    }

    override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap? {
        val sample = calculateExactSample(boundsWidth, boundsHeight, fitIntoBounds)
        // The sample may be fractional; NaN, zero, negatives and infinity return null before any
        // decode.
        if (!(sample > 0.0) || sample.isInfinite()) return null
        // With size 4000x3000 and a sample of 2.5, the decode runs at 2 (2000x1500) and is then
        // scaled to 1600x1200.
        val bitmap = decodeAsBitmap(null, floor(sample).toInt()) ?: return null
        return scaled(bitmap, (size.width / sample).roundToInt(), (size.height / sample).roundToInt())
    }

    override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
        val sample = calculateExactSample(bounds.width(), bounds.height(), true)
        if (!(sample > 0.0) || sample.isInfinite()) return null
        // obtainRect is paired with recycle below, once decodeAsBitmap no longer needs the slice.
        val slice = MultiRect.obtainRect(region)
        // Moves the region from the bounds' coordinates to ones relative to the bounds origin; the
        // next line scales it by the sample into source pixels.
        slice.offset(-bounds.left, -bounds.top)
        slice.scale(sample.toFloat())
        val bitmap = decodeAsBitmap(slice, floor(sample).toInt())
        slice.recycle()
        // The result is brought to the region's rounded size in bounds coordinates.
        return bitmap?.let { scaled(it, region.width().roundToInt(), region.height().roundToInt()) }
    }

    /**
     * The slice is passed through unchanged, in size pixels.
     */
    override fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap? = decodeAsBitmap(slice, sampleSize)

    private fun scaled(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // createScaledBitmap throws for zero sizes, so each side is at least 1; a bitmap already
        // at the target size is returned as the same object.
        val w = width.coerceAtLeast(1)
        val h = height.coerceAtLeast(1)
        return if (bitmap.width == w && bitmap.height == h) bitmap else Bitmap.createScaledBitmap(bitmap, w, h, true)
    }
}
