/*
 * Draws a decoded bitmap resource as a touchable handle. The constructor decodes the image, picks
 * a pivot from the placement, sizes the element to the bitmap's pixel dimensions and enables it.
 * Hit testing measures distance from the element's local origin. Drawing copies the whole bitmap
 * at its own pixel size.
 */
package app.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.annotation.AnyRes
import androidx.annotation.MainThread
import app.layout.Bitmaps
import app.layout.RectOverlapHelper
import app.layout.SpriteVector as TransformedVector
import app.sdkcore.SdkContext
import ly.img.android.pesdk.backend.model.chunk.MultiRect

@MainThread
class BitmapEdge(
  val type: Placement,
  @AnyRes paddingThumpRes: Int
) : EdgeElement() {
  private val bitmap: Bitmap

  init {
    bitmap = Bitmaps.decodeResource(SdkContext.getContext(), paddingThumpRes)
    when (type) {
      Placement.BOTTOM -> {
        // Pivot factors (0.5, 1) put the pivot at the bottom centre of the bitmap; CENTER uses
        // (0.5, 0.5).
        pivotFactor.let {
          it[0] = 0.5f
          it[1] = 1f
        }
      }
      Placement.CENTER -> {
        pivotFactor.let {
          it[0] = 0.5f
          it[1] = 0.5f
        }
      }
    }
    // The size factors are the decoded bitmap's pixel size; for example, a 48×48 image yields 48
    // and 48.
    setWidthFactor(bitmap.width.toFloat())
    setHeightFactor(bitmap.height.toFloat())
    enabled = true
  }

  /**
   * This reads the shared Keeper field on every access, so changing defaultColor affects every
   * instance at once.
   */
  override val originalColor: Int
    get() = defaultColor

  override fun touchDistance(vectorPos: TransformedVector): Float {

    // The distance is the length from the local origin to the touch after mapping through the
    // position matrix. The pooled vector is recycled before returning.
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
    val bitmapMultiRect = MultiRect.obtainInt(
      0,
      0,
      bitmap.width,
      bitmap.height
    )
    // The whole bitmap is drawn, with the element's paint, into a rect of its own pixel size at
    // the local origin.
    canvas.drawBitmap(bitmap, null, bitmapMultiRect, paint)
    bitmapMultiRect.recycle()
  }

  enum class Placement {
    CENTER, BOTTOM
  }

  companion object Keeper {
    @JvmField
    var defaultColor = Color.WHITE
  }
}
