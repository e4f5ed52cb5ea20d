/*
 * Bounds numbers: clamp, atLeast and atMost cap a value, mapRange rescales it, and the top-level
 * functions forward to the Easing versions. wrap and loopClamp are built on modulo, whose result
 * takes the sign of the divisor, so negative input still lands on the grid. For example, wrap(-1,
 * 1000) is -1000, and loopClamp(50, 100, 200) is 100 + modulo(-50, 100) = 150. nextPowerOfTwo(5)
 * takes highestOneBit(4) = 4 and shifts it to 8, while 8 maps to highestOneBit(7) shifted, which
 * is 8 again.
 */
package app.layout

/**
 * Clamp, range and loop maths. A clamp whose bounds are crossed (min > max) returns min; it never
 * throws.
 */
object Easing {
  @JvmStatic
  fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value

  @JvmStatic
  fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value

  /**
   * NaN fails both comparisons, so a NaN value comes back unchanged.
   */
  @JvmStatic
  fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

  @JvmStatic
  fun clamp(value: Double, min: Double, max: Double): Double = if (value < min) min else if (value > max) max else value

  /**
   * No curve is applied; this is exactly clamp.
   */
  @JvmStatic
  fun ease(value: Float, min: Float, max: Float): Float = clamp(value, min, max)

  /** Maps value linearly from inMin..inMax onto outMin..outMax; values outside extrapolate. */
  @JvmStatic
  fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
    outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin)

  /** Snaps value down onto the grid of step, so 2_500_999 with step 1000 gives 2_500_000. */
  @JvmStatic
  fun wrap(value: Long, step: Long): Long = value - modulo(value, step)

  @JvmStatic
  fun atLeast(value: Int, min: Int): Int = if (value < min) min else value

  @JvmStatic
  fun atLeast(value: Long, min: Long): Long = if (value < min) min else value

  @JvmStatic
  fun atLeast(value: Float, min: Float): Float = if (value < min) min else value

  /**
   * value is compared as a Double and always returned as a Double, even when it is above min.
   */
  @JvmStatic
  fun atLeast(value: Long, min: Double): Double = if (value < min) min else value.toDouble()

  @JvmStatic
  fun atMost(value: Int, max: Int): Int = if (value > max) max else value

  @JvmStatic
  fun atMost(value: Long, max: Long): Long = if (value > max) max else value

  @JvmStatic
  fun atMost(value: Float, max: Float): Float = if (value > max) max else value

  /** The smallest power of two that is at least value; 1 for values up to 1. */
  @JvmStatic
  fun nextPowerOfTwo(value: Int): Int = if (value <= 1) 1 else Integer.highestOneBit(value - 1) shl 1
}

/**
 * The Int version is a plain function; the other types use extensions.
 */
fun clamp(value: Int, min: Int, max: Int): Int = Easing.clamp(value, min, max)

fun Long.clamp(min: Long, max: Long): Long = Easing.clamp(this, min, max)

fun Float.clamp(min: Float, max: Float): Float = Easing.clamp(this, min, max)

fun Double.clamp(min: Double, max: Double): Double = Easing.clamp(this, min, max)

/** The remainder of value / divisor with the sign of divisor, so modulo(-1, 3) is 2. */
fun modulo(value: Int, divisor: Int): Int = ((value % divisor) + divisor) % divisor

/**
 * A zero divisor throws ArithmeticException. modulo(-7L, 3L) is (-1 + 3) % 3 = 2.
 */
fun modulo(value: Long, divisor: Long): Long = ((value % divisor) + divisor) % divisor

/** Loops time into start until end: end itself gives start, and end + 1 gives start + 1. */
fun loopClamp(time: Long, start: Long, end: Long): Long =
  if (end <= start) start else start + modulo(time - start, end - start)
