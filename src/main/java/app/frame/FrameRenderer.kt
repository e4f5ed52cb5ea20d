/*
 * Draws a frame asset onto a canvas, over a whole region or over one chunk of it. Both entry
 * points funnel into drawChunk, which moves the chunk's top-left corner to the origin. It then
 * picks the custom patch renderer when the asset has one, else the default renderer, and its
 * save/restore pair leaves the caller's canvas matrix unchanged.
 */
package app.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import androidx.annotation.FloatRange

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FrameAsset

import app.geometry.RectUtils

object FrameRenderer {

    @JvmStatic
    fun draw(frameConfig: FrameAsset, canvas: Canvas, drawRegion: Rect, @FloatRange(from = 0.0, fromInclusive = false, to = 1.0) scale: Float) {
        val multiRect = MultiRect.obtainRect(drawRegion)
        drawChunk(frameConfig, canvas, drawRegion, multiRect, scale, null as Paint?)
        multiRect.recycle()
    }

    @JvmStatic
    fun drawChunk(
        frameConfig: FrameAsset, 
        canvas: Canvas, 
        drawRegion: Rect, 
        chunkRect: RectF,
        @FloatRange(from = 0.0, fromInclusive = false, to = 1.0) scale: Float, 
        paint: Paint? = null
    ) {
        // A null paint gets a fresh paint on each call, with bitmap filtering on and anti-aliasing
        // off.
        val finalPaint = paint ?: Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }

        canvas.save()
        try {
            // With a chunk at left 100, top 50, the region point (100, 50) is drawn at canvas (0,
            // 0).
            canvas.translate(-chunkRect.left, -chunkRect.top)
            val customAsset = frameConfig.customPatchFrameAsset
            if (customAsset != null) {
                CustomPatchFrameRenderer(customAsset).draw(canvas, drawRegion, chunkRect, scale, finalPaint)
            } else {
                DefaultFrameRenderer(frameConfig).draw(canvas, drawRegion, chunkRect, scale, finalPaint)
            }
        } finally {
            canvas.restore()
        }
    }

    @JvmStatic
    fun drawMultiRect(frameConfig: FrameAsset, canvas: Canvas, drawRegion: MultiRect, @FloatRange(from = 0.0, fromInclusive = false, to = 1.0) scale: Float) {
        val asRect = drawRegion.roundOutToRect()
        drawChunk(frameConfig, canvas, asRect, drawRegion, scale, null as Paint?)
        RectUtils.recycle(asRect)
    }
}
