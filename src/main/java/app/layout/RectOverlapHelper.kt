/*
 * The range functions change the passed rect in place. Distance, length and angle compute from the
 * two points alone and keep no state.
 */
package app.layout

import android.graphics.Rect
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot

/**
 * Plane geometry for views and touches: cutting a covered band out of a visible area, distances
 * and angles between two points.
 */
object RectOverlapHelper {

  /**
   * Cuts the band from top to bottom out of the rect's height; the larger part above or below the
   * band stays. A band that misses the rect leaves it as it is.
   */
  @JvmStatic
  fun excludeVerticalRange(rect: Rect, top: Float, bottom: Float) {
    if (bottom <= rect.top || top >= rect.bottom) return
    // Keeps the bigger remainder, the upper one on a tie. For a rect from 0 to 100 and a band from
    // 30 to 50, 30 lies above and 50 below, so top becomes 50.
    if (top - rect.top >= rect.bottom - bottom) {
      // Rounding away from the band and clamping to the other edge keeps the rect from turning
      // inside out.
      rect.bottom = floor(top).toInt().coerceAtLeast(rect.top)
    } else {
      rect.top = ceil(bottom).toInt().coerceAtMost(rect.bottom)
    }
  }

  @JvmStatic
  fun excludeRange(rect: Rect, top: Float, bottom: Float) = excludeVerticalRange(rect, top, bottom)

  /** Sets the rect's height to the band from top to bottom. */
  @JvmStatic
  fun setVerticalBounds(rect: Rect, top: Float, bottom: Float) {
    // Top rounds down and bottom up, so the whole band is covered.
    rect.top = floor(top).toInt()
    rect.bottom = ceil(bottom).toInt()
  }

  @JvmStatic
  fun distance(x0: Float, y0: Float, x1: Float, y1: Float): Float = hypot(x1 - x0, y1 - y0)

  @JvmStatic
  fun length(x0: Float, y0: Float, x1: Float, y1: Float): Float = distance(x0, y0, x1, y1)

  /** The direction from the first to the second point in degrees, 0 pointing along +x. */
  @JvmStatic
  fun angle(x0: Float, y0: Float, x1: Float, y1: Float): Float =
    Math.toDegrees(atan2((y1 - y0).toDouble(), (x1 - x0).toDouble())).toFloat()
}
