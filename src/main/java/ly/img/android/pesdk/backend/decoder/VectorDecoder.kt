/*
 * Gives sources that draw at any size a common way to be read and sized. Each constructor settles
 * whether the source is a resource or a uri. The three getBitmap overloads each turn their request
 * into one target size plus an optional crop for the subclass's decodeAsBitmap. No sample size
 * reaches a subclass; scaling is done by choosing the target size.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import androidx.annotation.AnyRes
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Base of the decoders that draw a source at any size, such as XML drawables: each bitmap is drawn by
 * [decodeAsBitmap] at the size it is asked for.
 */
abstract class VectorDecoder : Decoder {

    /**
     * RESOURCE whenever a resource id is known; decides what getUri and getInputStream read.
     */
    @JvmField
    protected val sourceType: ImageSource.SOURCE_TYPE

    @JvmField
    @AnyRes
    protected val resourceId: Int

    /**
     * A resource id given directly is always treated as a resource, even 0.
     */
    constructor(resources: Resources, @AnyRes resourceId: Int) : super(resources) {
        this.resourceId = resourceId
        sourceType = ImageSource.SOURCE_TYPE.RESOURCE
    }

    /** A resource uri is read as the resource it names, as XML resources are only stored compiled. */
    constructor(resources: Resources, uri: Uri) : super(resources, uri) {
        val path = uri.pathSegments
        // A resource uri with one numeric path segment names the id directly. With two segments,
        // such as drawable/icon, getIdentifier looks up icon of type drawable in the authority's
        // package and gives 0 when none exists. Other schemes, non-numeric single segments and
        // other shapes give 0, which leaves the source a plain uri.
        resourceId = when {
            uri.scheme != ContentResolver.SCHEME_ANDROID_RESOURCE -> 0
            path.size == 1 -> path[0].toIntOrNull() ?: 0
            path.size == 2 -> resources.getIdentifier(path[1], path[0], uri.authority)
            else -> 0
        }
        sourceType = if (resourceId != 0) ImageSource.SOURCE_TYPE.RESOURCE else ImageSource.SOURCE_TYPE.URI
    }

    override val isVector: Boolean
        get() = true

    override fun getUri(): Uri? =
        if (sourceType == ImageSource.SOURCE_TYPE.RESOURCE) resourceToUri(resources, resourceId) else super.getUri()

    /**
     * Opens a new stream per call; the caller closes it.
     */
    fun getInputStream(): InputStream =
        if (sourceType == ImageSource.SOURCE_TYPE.RESOURCE) resources.openRawResource(resourceId) else Decoder.getInputStream(getUri())

    /**
     * Draws the source at [targetWidth] x [targetHeight]; with a [crop] (in target pixels) only that part.
     */
    abstract fun decodeAsBitmap(targetWidth: Int, targetHeight: Int, crop: RectF?, state: DrawableState?): Bitmap?

    override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap? {
        // The sample divides the intrinsic size: a 200x100 source with sample 0.5 is drawn at
        // 400x200, and each side is at least 1.
        val sample = calculateExactSample(boundsWidth, boundsHeight, fitIntoBounds)
        return decodeAsBitmap(
            (size.width / sample).roundToInt().coerceAtLeast(1),
            (size.height / sample).roundToInt().coerceAtLeast(1),
            null,
            state
        )
    }

    override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
        // With bounds (100, 100, 500, 400) and region (200, 150, 300, 250), the source is drawn at
        // 400x300 and cropped to (100, 50, 200, 150).
        val crop = RectF(region).apply { offset(-bounds.left, -bounds.top) }
        return decodeAsBitmap(bounds.width().roundToInt(), bounds.height().roundToInt(), crop, null)
    }

    override fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap? {
        // With size 1000x800, sample 4 and slice (200, 0, 600, 400), the target is 250x200 and the
        // crop (50, 0, 150, 100); zero or negative samples count as 1.
        val ss = sampleSize.coerceAtLeast(1).toFloat()
        val crop = RectF(slice.left / ss, slice.top / ss, slice.right / ss, slice.bottom / ss)
        return decodeAsBitmap((size.width / ss).roundToInt(), (size.height / ss).roundToInt(), crop, null)
    }
}
