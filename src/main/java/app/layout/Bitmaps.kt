/*
 * Provides shared bitmaps, resource decoding and checks on the file type of a resource. isGif and
 * isDynamic read the resource's file path through resourcePath and test how it ends, so a vector
 * or selector counts as dynamic and a PNG counts as neither. NOTHING_BITMAP is a single instance
 * created when the object is first used. Each placeholder() call allocates a fresh 64x64 grey
 * bitmap.
 */
package app.layout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AnyRes
import app.sdkcore.SdkContext

/**
 * Shared bitmaps and facts about bitmap resources.
 */
object Bitmaps {

    /** A 1x1 transparent bitmap, for places that need a bitmap but have none to show. */
    @JvmField
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** A plain grey square shown instead of an image that can't be drawn. */
    @JvmStatic
    fun placeholder(): Bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

    /** True if the resource is a GIF file. */
    @JvmStatic
    fun isGif(@AnyRes resourceId: Int) = resourcePath(resourceId).endsWith(".gif")

    /** True if the resource is drawn from XML (a vector, a selector or a themed drawable), not stored as pixels. */
    @JvmStatic
    fun isDynamic(@AnyRes resourceId: Int) = resourcePath(resourceId).endsWith(".xml")

    /** Decodes a resource image at its full size. */
    @JvmStatic
    fun decodeResource(context: Context, @AnyRes resourceId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resourceId)

    /** The width and height of a resource image, read without decoding its pixels. */
    @JvmStatic
    fun getResourceSize(context: Context, @AnyRes resourceId: Int): IntArray {
        // inJustDecodeBounds makes decodeResource fill in only outWidth and outHeight and return
        // null, so no pixel memory is allocated.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resourceId, options)
        // If the resource can't be decoded, both values come back as -1.
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * With resolveRefs set to true, getValue follows aliases to the file resource, whose string is
     * its path. The path is lowercased, so "logo.GIF" matches ".gif".
     */
    private fun resourcePath(@AnyRes resourceId: Int): String = try {
        // A failure or a value with no string gives "", which makes isGif and isDynamic return
        // false.
        TypedValue().also { SdkContext.getResources().getValue(resourceId, it, true) }.string?.toString()?.lowercase() ?: ""
    } catch (e: Exception) {
        ""
    }
}
