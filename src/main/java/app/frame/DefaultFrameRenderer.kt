/*
 * Accepts the same draw arguments as the patch renderer and leaves the canvas untouched.
 */
package app.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.config.FrameAsset

/**
 * Draws a frame that has no image patch. Such a frame (the "no frame" entry) has no art, so
 * nothing is drawn.
 */
class DefaultFrameRenderer(private val frameConfig: FrameAsset) {
    @Suppress("UNUSED_PARAMETER")
    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, scale: Float, paint: Paint) {
    }
}
