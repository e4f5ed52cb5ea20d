/*
 * Both directions order the range first, so range[0] may be the larger end. Positions inside the
 * range pass unchanged; only the overshoot past the nearer limit is reshaped.
 */
package app.layout

/**
 * Maps a dragged position to a value that stays inside the range between range[0] and range[1]
 * (in either order) and, beyond it, follows
 * the finger ever more slowly up to maxDistance past the limit (a rubber band). Without elastic the
 * value is clamped to the range.
 */
object RubberBandMath {

    /** The value at the given position. */
    @JvmStatic
    fun toValue(position: Float, range: FloatArray, maxDistance: Float, elastic: Boolean): Float {
        val min = minOf(range[0], range[1])
        val max = maxOf(range[0], range[1])
        return when {
            // With min 0, maxDistance 100 and position -100, the overshoot of 100 shrinks to 100 *
            // 100 / 200 = 50, giving -50.
            position < min -> min - stretch(min - position, maxDistance, elastic)
            position > max -> max + stretch(position - max, maxDistance, elastic)
            else -> position
        }
    }

    /** The position that gives the value, the inverse of [toValue]. */
    @JvmStatic
    fun fromValue(value: Float, range: FloatArray, maxDistance: Float, elastic: Boolean): Float {
        val min = minOf(range[0], range[1])
        val max = maxOf(range[0], range[1])
        return when {
            value < min -> min - unstretch(min - value, maxDistance, elastic)
            value > max -> max + unstretch(value - max, maxDistance, elastic)
            else -> value
        }
    }

    // d * x / (x + d) rises from 0 towards d as x grows.
    private fun stretch(over: Float, maxDistance: Float, elastic: Boolean) =
        if (elastic && maxDistance > 0f) maxDistance * over / (over + maxDistance) else 0f

    private fun unstretch(over: Float, maxDistance: Float, elastic: Boolean): Float {
        if (!elastic || maxDistance <= 0f) return 0f
        // stretch stays below maxDistance, so a larger overshoot is cut to just under it, which
        // keeps the divisor above zero.
        val stretched = minOf(over, maxDistance * 0.999f)
        // Solves s = d * x / (x + d) for x: s 50 and d 100 give back 100.
        return stretched * maxDistance / (maxDistance - stretched)
    }
}
