/*
 * Computes start + fraction * (end - start) in doubles: 10 to 20 at 0.25 gives 12.5, and fractions
 * past 0 or 1 extrapolate.
 */
package utils

import android.animation.TypeEvaluator

/**
 * Interpolates between two numbers as doubles, for animating a Double property.
 */
class DoubleEvaluator : TypeEvaluator<Number> {
  override fun evaluate(fraction: Float, startValue: Number, endValue: Number): Double {
    val start = startValue.toDouble()
    return start + fraction * (endValue.toDouble() - start)
  }
}
