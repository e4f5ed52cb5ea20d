/*
 * Draws a color pipette magnifier and moves its sampling point by touch. Position, smoothed color
 * and sample bitmap live in the shared ColorPipetteState: onMotionEvent writes the position there
 * and calls requestSample, and onDrawUI reads the color and bitmap back. It paints a tinted outer
 * disc, the bitmap masked into the inner circle, two rings and a four-tick crosshair. Positions
 * are kept inside the image bounds as seen in the view, which are recomputed from showState on
 * each read. Ring and crosshair shades switch between dark and light with hysteresis on the
 * smoothed color's luminance.
 */
package app.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import events.SourceAnnotation
import app.layout.Easing
import app.layout.RectOverlapHelper
import app.layout.TouchGesture

import layers.TransformAwareLayer

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The Color Pipette tool.
 * This class shows the color under the pipette on the screen.
 */
class ColorPipetteLayer(stateHandler: StateHandler) :
    TransformAwareLayer(stateHandler) {

    private val colorPipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)

    /**
     * Single reusable rect behind imageRectInView; each read of that getter overwrites it, so a
     * value taken from it is only valid until the next read.
     */
    private val sampleRect = MultiRect.obtainPermanent()
    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val maskPaint = Paint().apply {
        // SRC_IN keeps the bitmap only where the offscreen layer already has pixels, which clips
        // it to the white inner circle drawn just before.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        isAntiAlias = true
        isFilterBitmap = false
    }
    private val backgroundPaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val fillPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        // Replaced by the smoothed pipette color each time onDrawUI draws the outer disc.
        color = 0x66FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val strokeOuterPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = uiDensity * 2f
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val strokeInnerPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = uiDensity * 1f
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Retints and returns the shared 2 dp strokeOuterPaint on every read, and each read also runs
     * computeLightBackground, which can flip isLightBackground.
     */
    private val crosshairPaint: Paint
        get() = strokeOuterPaint.apply {
            color = if (computeLightBackground()) 0x66000000 else 0x66FFFFFF
        }

    // True while the picked color is a light one, so rings and lines are drawn dark
    private var isLightBackground: Boolean = false
    /**
     * The image bounds mapped through worldTransform into view coordinates, shrunk one pixel at
     * right and bottom so a clamped position stays strictly inside those far edges, then sorted so
     * left ≤ right and top ≤ bottom.
     */
    private val imageRectInView: MultiRect
        get() {
            showState.getTransformedRect(worldTransform, sampleRect)

            // Shrink the rect by one pixel at the right and bottom edge
            sampleRect.setBottom(sampleRect.getBottom() - 1)
            sampleRect.setRight(sampleRect.getRight() - 1)
            sampleRect.sort()

            return sampleRect
        }

    /**
     * Same pattern as crosshairPaint, but on the 1 dp strokeInnerPaint with a fainter alpha.
     */
    private val ringPaint: Paint
        get() = strokeInnerPaint.apply {
            color = if (computeLightBackground()) 0x29000000 else 0x29FFFFFF
        }

    /**
     * Calculate if the current color is light and also adds some smoothing so the top ring does not "FLICKER" at all.
     */
    private fun computeLightBackground(): Boolean {
        // Rec. 709 luma weights, rounded and scaled to 0..1; pure white gives 255 / 255 = 1.0 and
        // a gray of 128 gives about 0.50.
        val luminance = java.lang.Math.rint((Color.red(colorPipetteState.smoothColor) * 0.2126f + Color.green(colorPipetteState.smoothColor) * 0.7152f + Color.blue(colorPipetteState.smoothColor) * 0.0722f).toDouble()).toFloat() / 255.0f
        // Only above 0.7 switches to light and only below 0.3 back to dark, so the 0.50 gray keeps
        // whatever state it had and small color jitter cannot toggle the shade on every frame.
        if (!isLightBackground && luminance > 0.7) {
            isLightBackground = true
        } else if (isLightBackground && luminance < 0.3) {
            isLightBackground = false
        }
        return isLightBackground
    }

    /**
     * Calculate the MultiRect of the inner circle around the current cursor position
     */
    private fun createCursorRect(): MultiRect {
        // A square of side 2 × INNER_RADIUS_DP dp centered on the pipette position, 180 px wide at
        // density 2; it comes from the MultiRect pool and onDrawUI recycles it.
        return MultiRect.obtainRect(
            -INNER_RADIUS_DP * uiDensity, -INNER_RADIUS_DP * uiDensity,
            INNER_RADIUS_DP * uiDensity,
            INNER_RADIUS_DP * uiDensity,
        ).apply {
            setCenter(colorPipetteState.positionX, colorPipetteState.positionY)
        }
    }

    @SourceAnnotation("EditorShowState.IMAGE_RECT")
    fun onImageRectChanged(editorShowState: EditorShowState) {
        // Seeds a position only when none exists yet, placing the pipette at the canvas center;
        // the rect is recycled once its center is read.
        if (!colorPipetteState.hasPosition()) {
            editorShowState.canvasMultiRect.let {
                colorPipetteState.setPosition(it.centerX(), it.centerY())
                it.recycle()
            }
        }
    }

    /**
     * Ignored; the bounds this layer needs are derived on demand in imageRectInView.
     */
    override fun setImageRect(rect: Rect) = Unit

    override fun onActivated() {
        super.onActivated()
        // A stored position may lie outside the image as currently shown, so on activation it is
        // clamped back into the current bounds.
        imageRectInView.let { imageRect ->
            if (colorPipetteState.hasPosition()) {
                val x = imageRect.run { Easing.clamp(colorPipetteState.positionX, getLeft(), getRight()) }
                val y = imageRect.run { Easing.clamp(colorPipetteState.positionY, getTop(), getBottom()) }
                colorPipetteState.setPosition(x, y)
            }
        }
    }

    override fun doRespondOnClick(event: TouchGesture) = false

    /**
     * Time and pipette position captured at the last dirty event; drags are measured from this
     * anchor, not from the current position.
     */
    private var lastTapTime = 0L
    private var lastX = 0f
    private var lastY = 0f
    override fun onMotionEvent(event: TouchGesture) {
        super.onMotionEvent(event)
        event.parent.let { touches ->
            touches.obtainDiff().let { diff ->
                imageRectInView.let { imageRectInView ->
                    if (event.isTap && 150 > (System.currentTimeMillis() - lastTapTime) && 20 * uiDensity > RectOverlapHelper.distance(0f, 0f, diff.xDiff, diff.yDiff)) {
                        touches.getMappedPointer(0).apply {
                            // The target is the first mapped pointer's coordinates minus the
                            // gesture diff, clamped into the image bounds.
                            val x = Easing.clamp(get(0) - diff.xDiff, imageRectInView.getLeft(), imageRectInView.getRight())
                            val y = Easing.clamp(get(1) - diff.yDiff, imageRectInView.getTop(), imageRectInView.getBottom())
                            colorPipetteState.setPosition(x, y)
                        }
                    } else {
                        // A dirty event records a new anchor and tap time; following events add
                        // the gesture diff to that anchor.
                        if (event.isDirty) {
                            lastTapTime = System.currentTimeMillis()
                            lastX = colorPipetteState.positionX
                            lastY = colorPipetteState.positionY
                        } else {
                            var x = lastX + diff.xDiff
                            var y = lastY + diff.yDiff

                            // Past an edge, the anchor shifts by the overshoot so reversing moves
                            // the pipette at once. With left 0, lastX 10 and xDiff −30 give x −20,
                            // so lastX becomes 30 and x 0; a later xDiff of −25 then gives x 5.
                            if (imageRectInView.getLeft() > x) {
                                lastX += imageRectInView.getLeft() - x
                                x = imageRectInView.getLeft()
                            }

                            if (imageRectInView.getRight() < x) {
                                lastX += imageRectInView.getRight() - x
                                x = imageRectInView.getRight()
                            }

                            if (imageRectInView.run { getTop() > y }) {
                                lastY += imageRectInView.getTop() - y
                                y = imageRectInView.getTop()
                            }

                            if (imageRectInView.getBottom() < y) {
                                lastY += imageRectInView.getBottom() - y
                                y = imageRectInView.getBottom()
                            }

                            // Moves halfway from the current position toward the target per event,
                            // smoothing the drag; from 100 toward 140 the new x is 120.
                            colorPipetteState.setPosition(x * 0.5f + colorPipetteState.positionX * .5f, y * 0.5f + colorPipetteState.positionY * .5f)
                        }
                    }

                    // Each motion event, tap or drag, requests a fresh sample, returns the diff
                    // and touches to their pools and schedules a redraw.
                    colorPipetteState.requestSample()
                    diff.recycle()
                    touches.recycle()
                    postInvalidateUi()
                }
            }
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        if (colorPipetteState.isTopLayer) {
            createCursorRect().let { drawingRect ->
                drawingRect.let { drawingRect ->
                    canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), OUTER_RADIUS_DP * uiDensity, fillPaint.apply { color = colorPipetteState.smoothColor })
                    // Offscreen layer bounded by the cursor rect: the white inner circle becomes
                    // the mask, the bitmap drawn with maskPaint shows only inside it, and restore
                    // composites the result over the tinted disc.
                    canvas.saveLayer(drawingRect, bitmapPaint, Canvas.ALL_SAVE_FLAG)
                    canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), INNER_RADIUS_DP * uiDensity, backgroundPaint.apply { color = Color.WHITE })
                    (colorPipetteState.bitmap)?.let { bitmap -> canvas.drawBitmap(bitmap, null, drawingRect, maskPaint) }
                    // Called after the draw attempt even when no bitmap is available.
                    colorPipetteState.unlockBitmap()
                    canvas.restore()
                    // Rings and crosshair come after restore so they sit above the masked preview.
                    canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), INNER_RADIUS_DP * uiDensity, ringPaint)
                    canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), OUTER_RADIUS_DP * uiDensity, ringPaint)
                    // Each of the four ticks runs from 2 dp to 5 dp away from the center, leaving
                    // the sampled point itself uncovered.
                    canvas.drawLine(drawingRect.centerX(), drawingRect.centerY() - 2 * uiDensity, drawingRect.centerX(), drawingRect.centerY() - (3 * uiDensity + 2 * uiDensity), crosshairPaint)
                    canvas.drawLine(drawingRect.centerX(), drawingRect.centerY() + 2 * uiDensity, drawingRect.centerX(), drawingRect.centerY() + (3 * uiDensity + 2 * uiDensity), crosshairPaint)
                    canvas.drawLine(drawingRect.centerX() - 2 * uiDensity, drawingRect.centerY(), drawingRect.centerX() - (3 * uiDensity + 2 * uiDensity), drawingRect.centerY(), crosshairPaint)
                    canvas.drawLine(drawingRect.centerX() + 2 * uiDensity, drawingRect.centerY(), drawingRect.centerX() + (3 * uiDensity + 2 * uiDensity), drawingRect.centerY(), crosshairPaint)
                    // Returns the rect obtained in createCursorRect to the pool.
                    drawingRect.recycle()
                }
            }
        }
    }

    override fun isRelativeToCrop() = false

    companion object {
        /**
         * The inner circle that may contain the small preview image
         */
        @JvmField
        val INNER_RADIUS_DP = 45

        /**
         * The radius of the outer circle around the inner circle
         */
        @JvmField
        val OUTER_RADIUS_DP = 53
    }
}
