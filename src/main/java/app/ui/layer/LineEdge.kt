/*
 * Draws a straight stroked line whose length and angle come from two end points, and hit-tests
 * touches against a band around it. setAnchoredPosition places the start point, sets the width to
 * the distance between the points and rotates by their angle plus 180 degrees. The height is the
 * stroke thickness. touchDistance maps the touch into local coordinates and measures only how far
 * it falls outside the stroke across the line.
 */
package app.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import androidx.annotation.MainThread
import app.layout.RectOverlapHelper
import app.layout.SpriteVector as TransformedVector
import app.overlay.AspectRotationListener
import app.sdkcore.SdkContext
import app.sdkcore.DrawableIds

@MainThread
class LineEdge(
  color: Int = ResourcesCompat.getColor(SdkContext.getContext(), DrawableIds.ColorIds.lineColor, SdkContext.getContext().theme),
  thicknessInDp: Float = AspectRotationListener.strokeWidthInDp
) : EdgeElement() {

  /**
   * This is applied to the paint on every draw, so assigning colorR recolours the line at the next
   * draw. initialColor keeps the constructor value.
   */
  var colorR: Int = color

  private val initialColor: Int = color

  init {
    // The scaled pivot starts at (0, 0); setAnchoredPosition later changes only its vertical
    // factor.
    scaledPivot.let {
      it[0] = 0f
      it[1] = 0f
    }
    setHeightFactor(density * thicknessInDp)
    paint.let {
      it.color = initialColor
      it.style = Paint.Style.STROKE
      it.strokeWidth = thicknessInDp * density
    }
  }

  override val originalColor: Int
    get() = initialColor

  override val rawWidth: Float
    get() = super.rawWidth

  fun setAnchoredPosition(
    x0: Float,
    y0: Float,
    x1: Float,
    y1: Float,
    type: Anchor
  ) {
    positionX = x0
    // This shifts the start by the stroke thickness for the anchor. For example, 2 dp at density 2
    // gives rawHeight 4, so CENTER adds 2 px.
    positionY = y0 + when (type) {
      Anchor.TOP -> 0f
      Anchor.CENTER -> rawHeight / 2f
      Anchor.BOTTOM -> rawHeight
    }

    scaledPivot[1] = when (type) {
      Anchor.TOP -> 0f
      Anchor.CENTER -> 0.5f
      Anchor.BOTTOM -> 1f
    }

    setWidthFactor(RectOverlapHelper.length(x0, y0, x1, y1))
    setRotation(RectOverlapHelper.angle(x0, y0, x1, y1) + 180)
  }

  override fun touchDistance(vectorPos: TransformedVector): Float {
    var contains: Float
    val cornerPositionVector = TransformedVector.POOL.obtain()
    cornerPositionVector.updateTransformation(createPositionMatrix())
    cornerPositionVector.setSourcePosition(vectorPos.sourceX, vectorPos.sourceY)

    // lines shorter than the touch slop get a wider hit range along their length
    val slop = (EdgeElement.touchSlop * density - rawWidth).coerceAtLeast(0f)
    // The along-line range widens only by what the line lacks of touchSlop. At density 2, a 30 px
    // line gets 40 − 30 = 10 px at each end, and a 50 px line gets none.
    val minX = -slop
    val maxX = rawWidth + slop
    // Outside that range the touch misses. Inside it, the distance is how far past the stroke band
    // the touch lies across the line, and 0 within the band.
    contains = when {
      cornerPositionVector.sourceX !in minX..maxX -> Float.MAX_VALUE
      else -> (Math.abs(rawHeight / 2f - cornerPositionVector.sourceY) - rawHeight / 2f).coerceAtLeast(0f)
    }
    cornerPositionVector.recycle()
    return contains
  }

  override fun onDraw(canvas: Canvas) {
    paint.color = colorR
    canvas.drawLine(0f, 0f, rawWidth, 0f, paint)
  }

  override fun setWidthFactor(value: Float) {
    super.setWidthFactor(value)
  }

  enum class Anchor {
    TOP, CENTER, BOTTOM
  }
}
