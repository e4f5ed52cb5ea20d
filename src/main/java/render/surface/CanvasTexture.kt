/*
 * Lets code draw with Android's Canvas into a bitmap that is then uploaded to a GL texture through
 * GlImageTexture. The bitmap is reused across lockCanvas calls and replaced only when changeSize
 * gets a different size. unlockCanvas uploads at once on a RenderThreadHost thread and otherwise
 * posts the bitmap for the render thread.
 */
package render.surface

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import app.gl2.RenderThreadHost

/**
 * A texture drawn with a [Canvas]: draw between [lockCanvas] and [unlockCanvas], which uploads
 * the bitmap (at once on the render thread, else on its next turn).
 */
class CanvasTexture(width: Int, height: Int) : GlImageTexture() {
    private var bitmap: Bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)

    /** Gives the bitmap a new size; its content is cleared. */
    fun changeSize(width: Int, height: Int) {
        if (bitmap.width != width || bitmap.height != height) {
            bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        }
    }

    /** A canvas on the cleared bitmap. */
    fun lockCanvas(): Canvas = Canvas(bitmap).apply { drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) }

    fun unlockCanvas() {
        if (Thread.currentThread() is RenderThreadHost) setBitmap(bitmap) else postBitmap(bitmap)
    }
}
