/*
 * Collects points as x, y pairs in one growing float array, and transforms all of them in place
 * with a Matrix.
 */
package app.layout

import android.graphics.Matrix

/**
 * A growing list of points, kept as x, y pairs in one float array.
 */
class PointCollector {
    /** The x, y pairs; only the first [size] points are in use. */
    var points = FloatArray(64)
        private set
    private var count = 0

    /** Adds the first point (x, y) of [point]. */
    fun add(point: FloatArray) {
        // The array doubles when the next pair doesn't fit: 64 floats hold 32 points, and the 33rd
        // point grows the array to 128.
        if (count * 2 + 2 > points.size) points = points.copyOf(points.size * 2)
        points[count * 2] = point[0]
        points[count * 2 + 1] = point[1]
        count++
    }

    fun size(): Int = count

    fun clear() {
        // The array and its old values stay; only the count resets.
        count = 0
    }

    /** Maps all points in place. */
    fun mapPoints(matrix: Matrix) {
        // count is the number of pairs, which is what mapPoints expects.
        matrix.mapPoints(points, 0, points, 0, count)
    }
}
