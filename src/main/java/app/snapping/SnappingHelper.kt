package app.snapping

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.layout.SpriteVector
import app.sdkcore.SdkContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Snaps a sprite that is moved on the canvas: its centre to the centre lines of the crop area, its
 * edges to the crop edges less a padding (a share of the crop size), and its rotation to the given
 * angles. A snap happens within [minDistance] dp; the guide lines of the current snaps are drawn by
 * [draw].
 */
class SnappingHelper(
    private val minDistance: Float,
    private val paddingLeft: Float,
    private val paddingTop: Float,
    private val paddingRight: Float,
    private val paddingBottom: Float,
    private val enableHorizontalCenterSnap: Boolean,
    private val enableVerticalCenterSnap: Boolean,
    private val snapAngles: FloatArray,
    @Suppress("UNUSED_PARAMETER") stateHandler: StateHandler,
) {
    private val density = SdkContext.getResources().displayMetrics.density
    private val range: Float get() = minDistance * density

    private var offsetX = 0f
    private var offsetY = 0f

    /** The lines snapped to (x of a vertical line, y of a horizontal one), NaN for none. */
    private var guideX = Float.NaN
    private var guideY = Float.NaN

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        color = 0x99FFFFFF.toInt()
    }

    fun startSnapX(x: Float, border: RectF, spriteBounds: RectF): Float = snapX(x, border, spriteBounds)

    fun startSnapY(y: Float, border: RectF, spriteBounds: RectF): Float = snapY(y, border, spriteBounds)

    fun startSnapRotation(rotation: Float, baseDistance: Float): Float = snapRotation(rotation, baseDistance, true)

    /** The sprite centre x, snapped; [spriteBounds] is the sprite's upright box around it. */
    fun snapX(x: Float, border: RectF, spriteBounds: RectF): Float {
        val halfWidth = spriteBounds.width() / 2f
        val targets = ArrayList<Pair<Float, Float>>(3)
        if (enableHorizontalCenterSnap) targets.add(border.centerX() to border.centerX())
        val left = border.left + paddingLeft * border.width()
        val right = border.right - paddingRight * border.width()
        targets.add(left + halfWidth to left)
        targets.add(right - halfWidth to right)
        val target = targets.minByOrNull { abs(it.first - x) }?.takeIf { abs(it.first - x) <= range }
        guideX = target?.second ?: Float.NaN
        offsetX = if (target != null) target.first - x else 0f
        return target?.first ?: x
    }

    /** The sprite centre y, snapped; [spriteBounds] is the sprite's upright box around it. */
    fun snapY(y: Float, border: RectF, spriteBounds: RectF): Float {
        val halfHeight = spriteBounds.height() / 2f
        val targets = ArrayList<Pair<Float, Float>>(3)
        if (enableVerticalCenterSnap) targets.add(border.centerY() to border.centerY())
        val top = border.top + paddingTop * border.height()
        val bottom = border.bottom - paddingBottom * border.height()
        targets.add(top + halfHeight to top)
        targets.add(bottom - halfHeight to bottom)
        val target = targets.minByOrNull { abs(it.first - y) }?.takeIf { abs(it.first - y) <= range }
        guideY = target?.second ?: Float.NaN
        offsetY = if (target != null) target.first - y else 0f
        return target?.first ?: y
    }

    /**
     * The rotation, snapped to the nearest snap angle when it is within the angle that the snap
     * range covers at [baseDistance] from the centre; only a turning gesture ([isRotating]) snaps.
     */
    fun snapRotation(rotation: Float, baseDistance: Float, isRotating: Boolean): Float {
        if (!isRotating || snapAngles.isEmpty()) return rotation
        val normalized = ((rotation % 360f) + 360f) % 360f
        val threshold = Math.toDegrees(atan2(range.toDouble(), baseDistance.coerceAtLeast(1f).toDouble())).toFloat()
        val nearest = snapAngles.minByOrNull { abs(it - normalized) } ?: return rotation
        return if (abs(nearest - normalized) <= threshold) rotation + (nearest - normalized) else rotation
    }

    /** True if the last [snapX] or [snapY] moved the position. */
    fun hasOffset(): Boolean = offsetX != 0f || offsetY != 0f

    fun offsetX(): Float = offsetX

    fun offsetY(): Float = offsetY

    fun reset() {
        offsetX = 0f
        offsetY = 0f
        guideX = Float.NaN
        guideY = Float.NaN
    }

    /** Draws the guide lines of the current snaps across [border]. */
    @Suppress("UNUSED_PARAMETER")
    fun draw(canvas: Canvas, sprite: SpriteVector, spriteBounds: RectF, rotatedBounds: RectF, border: RectF) {
        paint.strokeWidth = density
        if (!guideX.isNaN()) canvas.drawLine(guideX, border.top, guideX, border.bottom, paint)
        if (!guideY.isNaN()) canvas.drawLine(border.left, guideY, border.right, guideY, paint)
    }
}
