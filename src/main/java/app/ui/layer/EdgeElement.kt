/*
 * Provides hit testing for frame handles and lines. Screen coordinates are wrapped in a pooled
 * vector, passed to the vector overloads, then recycled. distanceTo scales the subclass's local
 * touchDistance by inverseMatrix.mapRadius, and contains accepts a touch within touchSlop dp. A
 * disabled element reports Float.MAX_VALUE, so it never contains a touch.
 */
package app.ui.layer

import android.graphics.Color
import androidx.annotation.MainThread
import app.layout.SpriteVector as TransformedVector

@MainThread
abstract class EdgeElement : TransformableLayer() {

  fun containsPoint(
    screenPos: FloatArray
  ): Boolean = containsPoint(screenPos[0], screenPos[1])

  /**
   * This goes through containsTouch(vector), which also checks enabled.
   */
  fun containsPoint(
    screenPosX: Float,
    screenPosY: Float
  ): Boolean {
    val vectorObtain = obtainVector()
    vectorObtain.setDestinationPosition(screenPosX, screenPosY)
    val contains = containsTouch(vectorObtain)
    vectorObtain.recycle()
    return contains
  }

  fun containsTouch(screenPos: FloatArray): Boolean = containsTouch(screenPos[0], screenPos[1])

  /**
   * This calls contains directly, skipping the enabled check of the vector overload; distanceTo
   * still rejects disabled elements.
   */
  open fun containsTouch(screenPosX: Float, screenPosY: Float): Boolean {
    val vectorObtain = obtainVector()
    vectorObtain.setDestinationPosition(screenPosX, screenPosY)
    val contains = contains(vectorObtain)
    vectorObtain.recycle()
    return contains
  }

  open fun containsTouch(vectorPos: TransformedVector): Boolean {
    return enabled && contains(vectorPos)
  }

  open fun contains(vectorPos: TransformedVector): Boolean {
    // For example, touchSlop 20 at density 3 accepts distances up to 60 px.
    return touchSlop * density >= distanceTo(vectorPos)
  }

  fun distanceTo(screenPos: FloatArray): Float = distanceTo(screenPos[0], screenPos[1])

  fun distanceTo(screenPosX: Float, screenPosY: Float): Float {
    val vectorObtain = obtainVector()
    vectorObtain.setDestinationPosition(screenPosX, screenPosY)
    val distanceTo = distanceTo(vectorObtain)
    vectorObtain.recycle()
    return distanceTo
  }

  open fun distanceTo(vectorPos: TransformedVector): Float {
    return when {
      // mapRadius scales the local distance by the matrix's mean scale.
      enabled -> inverseMatrix.mapRadius(touchDistance(vectorPos))
      else -> Float.MAX_VALUE
    }
  }

  abstract fun touchDistance(vectorPos: TransformedVector): Float

  var enabled: Boolean = false
  var color = Color.WHITE

  companion object Keeper {
    @JvmField
    var touchSlop: Float = 20f
  }

}
