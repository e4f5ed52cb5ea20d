/*
 * The rect's edges and sizes are copied once at construction, so a later change to the rect does
 * not move the mapping. Single values and in-place point arrays go through the same formulas.
 */
package app.layout

import android.graphics.Rect

/**
 * Maps between absolute coordinates and coordinates relative to a rect: a relative position runs
 * from 0 to 1 across the rect on each axis, a relative size is a share of the rect's shorter side.
 */
class RelativeContext(rect: Rect) {
    private val left = rect.left.toDouble()
    private val top = rect.top.toDouble()
    private val width = rect.width().toDouble()
    private val height = rect.height().toDouble()
    /**
     * For a 200 by 100 rect this is 100, so toAbsoluteSize(0.5) gives 50.
     */
    private val size = minOf(width, height)

    fun toAbsoluteX(x: Double): Double = left + x * width

    fun toAbsoluteY(y: Double): Double = top + y * height

    /**
     * A rect of zero width or height makes the relative values of that axis infinite or NaN.
     */
    fun toRelativeX(x: Float): Double = (x - left) / width

    fun toRelativeY(y: Float): Double = (y - top) / height

    fun toAbsoluteSize(size: Double): Double = size * this.size

    fun toRelativeSize(size: Double): Double = size / this.size

    /** Maps the x, y pairs of [points] in place from relative to absolute and returns them. */
    fun toAbsolute(points: FloatArray): FloatArray {
        // Stepping by two up to size - 1 handles whole pairs only; an odd last element stays as it
        // is.
        for (i in 0 until points.size - 1 step 2) {
            points[i] = toAbsoluteX(points[i].toDouble()).toFloat()
            points[i + 1] = toAbsoluteY(points[i + 1].toDouble()).toFloat()
        }
        return points
    }

    /** Maps the x, y pairs of [points] in place from absolute to relative and returns them. */
    fun toRelative(points: FloatArray): FloatArray {
        for (i in 0 until points.size - 1 step 2) {
            points[i] = toRelativeX(points[i]).toFloat()
            points[i + 1] = toRelativeY(points[i + 1]).toFloat()
        }
        return points
    }

    override fun equals(other: Any?): Boolean =
        other is RelativeContext && left == other.left && top == other.top && width == other.width && height == other.height

    /**
     * Hashes the same four values that equals compares.
     */
    override fun hashCode(): Int = arrayOf(left, top, width, height).contentHashCode()
}
