/*
 * Draws one L-shaped corner bracket of a frame as a stroked path and reports touch distance from
 * its corner point. The same path, built once from the Keeper width and height, serves all four
 * corners. rawRotation adds a quarter turn per corner so each bracket faces its corner. Size can
 * only come from the shared Keeper values, so the size setters throw.
 */
package app.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.res.ResourcesCompat
import androidx.annotation.MainThread
import app.layout.RectOverlapHelper
import app.layout.SpriteVector as TransformedVector
import app.overlay.AspectRotationListener
import app.sdkcore.SdkContext
import app.sdkcore.DrawableIds

@MainThread
class CornerEdge(val type: Corner) : EdgeElement() {
  private val path = Path()
  private var angle = 0F

  init {
    enabled = true
    paint.let {
      it.color = defaultColor
      it.style = Paint.Style.STROKE
      it.strokeWidth = AspectRotationListener.strokeWidthInDp * density
    }

    // The path runs from the bottom end up to the origin and across to the right, forming an L
    // whose corner is the local origin. It is built once, so later changes to Keeper width or
    // height only reach new instances.
    path.moveTo(0f, rawHeight)
    path.lineTo(0f, 0f)
    path.lineTo(rawWidth, 0f)
  }

  override val originalColor: Int
    get() = paint.color

  /**
   * This is the Keeper width in dp times density; for example, 14 dp at density 2 gives 28 px.
   */
  override val rawWidth: Float
    get() = width * density

  override val rawHeight: Float
    get() = height * density

  override val rawRotation: Float
    get() = super.rawRotation + when (type) {
      Corner.TOP_LEFT -> 0
      Corner.TOP_RIGHT -> 90
      Corner.BOTTOM_RIGHT -> 180
      Corner.BOTTOM_LEFT -> 270
    }

  override fun touchDistance(vectorPos: TransformedVector): Float {

    // The hit distance is the length from the corner point (the local origin) to the touch after
    // mapping through the position matrix. The pooled vector is recycled before returning.
    val cornerPositionVector = TransformedVector.POOL.obtain()
    cornerPositionVector.updateTransformation(createPositionMatrix())
    cornerPositionVector.setSourcePosition(vectorPos.sourceX, vectorPos.sourceY)
    val cornerDistance = RectOverlapHelper.length(
      0F,
      0F,
      cornerPositionVector.sourceX,
      cornerPositionVector.sourceY
    )
    cornerPositionVector.recycle()

    return cornerDistance
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawPath(path, paint)
  }

  enum class Corner {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }

  /**
   * This only records the value in angle; the superclass setter is not called.
   */
  override fun setRotation(value: Float) {
    angle = value
  }

  override fun setWidthFactor(value: Float) {
    throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
  }

  override fun setHeightFactor(value: Float) {
    throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
  }

  companion object Keeper {
    @JvmField
    var width: Float = 14f

    @JvmField
    var height: Float = 14f

    /**
     * This is resolved once, when Keeper is first used, against the SDK context's theme at that
     * moment.
     */
    @JvmField
    var defaultColor: Int = ResourcesCompat.getColor(
      SdkContext.getContext(),
      DrawableIds.ColorIds.cornerColor,
      SdkContext.getContext().getTheme()
    )
  }

}
