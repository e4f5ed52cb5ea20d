/*
 * draw works out one thickness from the region's shorter side and builds four side strips from it.
 * It hands each strip to drawGroup, which puts corner tiles into t-by-t squares at the strip's
 * ends and fills the rest with the middle tile. A single scratch RectF carries every target
 * rectangle, so each instance must draw on one thread at a time.
 */
package app.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
import ly.img.android.pesdk.backend.frame.FrameImageGroup
import ly.img.android.pesdk.backend.frame.ImageTile

/**
 * Draws a frame built from four image groups (top, left, right, bottom) around a region. Each side
 * is [scale] of the region's shorter side thick; a group's first and third tiles are the corners
 * at its ends and its second tile fills the side between them.
 */
class CustomPatchFrameRenderer(private val asset: CustomPatchFrameAsset) {
    /**
     * A scratch rect reused for every tile, so nothing is allocated per draw.
     */
    private val area = RectF()

    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, scale: Float, paint: Paint) {
        val region = RectF(drawRegion)
        // For example, a 1000×600 region with scale 0.1 gives t = 60. The top strip is then
        // 1000×60 with an 880-wide middle, and the left strip is 60×600 with a 480-tall middle.
        val t = scale * minOf(region.width(), region.height())
        // Top and bottom run between the left and right sides, which hold the corners.
        drawGroup(canvas, asset.firstGroup, RectF(region.left, region.top, region.right, region.top + t), true, t, chunkRect, paint)
        drawGroup(canvas, asset.fourthGroup, RectF(region.left, region.bottom - t, region.right, region.bottom), true, t, chunkRect, paint)
        // The vertical groups draw their own corners into the same squares the top and bottom
        // groups already filled. Because they come later, their corner tiles end on top wherever
        // the tiles are opaque.
        drawGroup(canvas, asset.secondGroup, RectF(region.left, region.top, region.left + t, region.bottom), false, t, chunkRect, paint)
        drawGroup(canvas, asset.thirdGroup, RectF(region.right - t, region.top, region.right, region.bottom), false, t, chunkRect, paint)
    }

    private fun drawGroup(canvas: Canvas, group: FrameImageGroup, side: RectF, horizontal: Boolean, t: Float, chunkRect: RectF, paint: Paint) {
        if (horizontal) {
            area.set(side.left, side.top, side.left + t, side.bottom)
            group.firstTile?.draw(canvas, area, chunkRect, paint)
            area.set(side.right - t, side.top, side.right, side.bottom)
            group.thirdTile?.draw(canvas, area, chunkRect, paint)
            // Set last in each branch, so area holds the middle rectangle when the code after the
            // branch reads it.
            area.set(side.left + t, side.top, side.right - t, side.bottom)
        } else {
            area.set(side.left, side.top, side.right, side.top + t)
            group.firstTile?.draw(canvas, area, chunkRect, paint)
            area.set(side.left, side.bottom - t, side.right, side.bottom)
            group.thirdTile?.draw(canvas, area, chunkRect, paint)
            area.set(side.left, side.top + t, side.right, side.bottom - t)
        }
        // A group without a middle tile still gets its corners, which were drawn above.
        val middle: ImageTile = group.secondTile ?: return
        // The middle is skipped when the side is shorter than two corners; a 100-long side with t
        // = 60 gives -20 and draws no middle.
        if (area.width() > 0 && area.height() > 0) {
            middle.drawTiled(canvas, area, group.tileMode, horizontal, chunkRect, paint)
        }
    }
}
