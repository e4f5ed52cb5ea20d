/*
 * Draws a stroked rectangle outline with its pivot at the centre and hit-tests touches against a
 * box around its position. Paint colour and stroke width come from AspectRotationListener, and
 * originalColor reads back the paint colour.
 */
package app.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.MainThread
import app.layout.SpriteVector as TransformedVector
import app.overlay.AspectRotationListener
import ly.img.android.pesdk.backend.model.chunk.MultiRect

@MainThread
class RectEdge : EdgeElement() {

  init {
    pivotFactor.let {
      it[0] = 0.5f
      it[1] = 0.5f
    }
    paint.let {
      it.color = AspectRotationListener.strokeColor
      it.style = Paint.Style.STROKE
      it.strokeWidth = AspectRotationListener.strokeWidthInDp * density
    }
  }

  override val originalColor: Int
    get() = paint.color


  override fun touchDistance(vectorPos: TransformedVector): Float {
    // The box extends max(raw size, touchSlop·density) on each side of the position; for example,
    // rawWidth 10 at density 2 extends 40 px each way. The touch's source coordinates are tested
    // as given, without the position matrix.
    val rectMultiRect = MultiRect.obtainRect(
      positionX - rawWidth.coerceAtLeast(EdgeElement.touchSlop * density),
      positionY - rawHeight.coerceAtLeast(EdgeElement.touchSlop * density),
      positionX + rawWidth.coerceAtLeast(EdgeElement.touchSlop * density),
      positionY + rawHeight.coerceAtLeast(EdgeElement.touchSlop * density)
    )

    val rect = rectMultiRect.contains(vectorPos.sourceX, vectorPos.sourceY)
    rectMultiRect.recycle()

    // There are only two results: 0 inside the box and Float.MAX_VALUE outside.
    return when {
      rect -> 0f
      else -> Float.MAX_VALUE
    }
  }

  override fun onDraw(canvas: Canvas) {
    // Drawn with its top-left corner at the local origin, at the scaled size the pivot uses.
    canvas.drawRect(0F, 0F, getScaledWidth(), getScaledHeight(), paint)
  }
}
