/*
 * Subclasses supply decodeSize, the drawable and three getBitmap variants. The base stores the
 * first decodeSize result behind size until invalidateSize clears it, so a subclass whose source
 * can change must call invalidateSize. calculateExactSample relates bounds to that cached size,
 * and the companion helpers build android.resource uris, open streams from asset or content uris,
 * and crop a whole-source bitmap down to a region.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.AnyRes
import androidx.annotation.CheckResult
import app.layout.UriUtils
import app.sdkcore.SdkContext
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState
import java.io.FileNotFoundException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Base of the decoders behind [ImageSource]: reads the size of a source once and hands out bitmaps and
 * drawables of it, whole, fitted into bounds or as a region at a sample size.
 */
abstract class Decoder @JvmOverloads constructor(resources: Resources? = null, private val uri: Uri? = null) {

    /**
     * Falls back to the SDK-wide resources, so a decoder built without arguments still has
     * resources.
     */
    val resources: Resources = resources ?: SdkContext.getResources()

    /**
     * Null until size is first read; decodeSize returns a non-null ImageSize, so after that read
     * the cache holds a value.
     */
    private var decodedSize: ImageSize? = null

    /** The size of the source in pixels, decoded on first use. */
    val size: ImageSize
        get() = decodedSize ?: decodeSize().also { decodedSize = it }

    /** Rotation in degrees the source asks for, 0 if none. */
    open val rotation: Int
        get() = 0

    open val isVector: Boolean
        get() = false

    open val isStateful: Boolean
        get() = false

    open val stateList: Array<DrawableState>?
        get() = null

    abstract val drawable: Drawable?

    open fun getUri(): Uri? = uri

    /** Lets the decoder deliver its size and bitmaps turned by the [rotation] of the source. */
    open fun fixExifRotation() {}

    open fun recycle() {}

    /**
     * Does the uncached read; callers go through size instead, which runs this once.
     */
    @CheckResult
    abstract fun decodeSize(): ImageSize

    /**
     * Makes the next read of size call decodeSize again.
     */
    fun invalidateSize() {
        decodedSize = null
    }

    /** The bitmap of the whole source, scaled to fit into (or to fill) the bounds. */
    @CheckResult
    abstract fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap?

    /** The part [region] of the source drawn into [bounds], in the scale of the bounds. */
    @CheckResult
    abstract fun getBitmap(bounds: RectF, region: RectF): Bitmap?

    /** The part [slice] of the source, in source pixels, decoded at 1 / [sampleSize]. */
    @CheckResult
    abstract fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap?

    /**
     * The factor from the bounds' scale to the source's: the larger side ratio when the source has to fit into
     * the bounds, else the smaller one.
     */
    fun calculateExactSample(boundsWidth: Float, boundsHeight: Float, fitInside: Boolean): Double {
        // Reading size may trigger decodeSize. Example: a 4000x3000 source into 1000x1000 bounds
        // gives 4.0 and 3.0; fitting takes 4.0 so both sides fit, filling takes 3.0 so the bounds
        // are covered. Zero bounds give Infinity rather than an exception, as the division is on
        // doubles.
        val sampleX = size.width / boundsWidth.toDouble()
        val sampleY = size.height / boundsHeight.toDouble()
        return if (fitInside) max(sampleX, sampleY) else min(sampleX, sampleY)
    }

    fun calculateExactSample(boundsWidth: Int, boundsHeight: Int, fitInside: Boolean) =
        calculateExactSample(boundsWidth.toFloat(), boundsHeight.toFloat(), fitInside)

    companion object {
        @JvmStatic
        fun resourceToUri(resources: Resources?, @AnyRes resourceId: Int): Uri {
            val res = resources ?: SdkContext.getResources()
            return Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resourceId))
                .appendPath(res.getResourceTypeName(resourceId))
                .appendPath(res.getResourceEntryName(resourceId))
                .build()
        }

        /** Opens files, content, resource and asset ("file:///android_asset/...") uris. */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun getInputStream(uri: Uri?): InputStream {
            val context = SdkContext.getContext()
            return when {
                uri == null -> throw FileNotFoundException("No source uri")
                // Asset uris go to the AssetManager by asset name; all other uris go through the
                // content resolver, whose null result is also turned into FileNotFoundException.
                UriUtils.isAssetUri(uri) -> context.assets.open(UriUtils.getAssetName(uri))
                else -> context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
            }
        }

        /** Cuts [rect] (in source pixels) out of a bitmap of the whole source decoded at 1 / [sampleSize]. */
        @JvmStatic
        fun fallbackCrop(bitmap: Bitmap?, rect: MultiRect?, sampleSize: Int): Bitmap? {
            // A null bitmap or null rect returns the input unchanged.
            if (bitmap == null || rect == null) return bitmap
            // The rect is scaled down by the sample size and clamped so the crop stays inside the
            // bitmap and is at least 1x1: e.g. left 100, width 400 at sample 2 on a 150-wide
            // bitmap gives left 50 and width 200, clamped to 100.
            val left = (rect.left / sampleSize).roundToInt().coerceIn(0, bitmap.width - 1)
            val top = (rect.top / sampleSize).roundToInt().coerceIn(0, bitmap.height - 1)
            val width = (rect.width() / sampleSize).roundToInt().coerceIn(1, bitmap.width - left)
            val height = (rect.height() / sampleSize).roundToInt().coerceIn(1, bitmap.height - top)
            return Bitmap.createBitmap(bitmap, left, top, width, height)
        }
    }
}
