/*
 * Wraps the array without copying: transform changes it in place, and toFloatArray returns that
 * same array.
 */
package points

import android.graphics.Matrix

/**
 * Points as [x1, y1, x2, y2, ...], mapped in place.
 */
class PointsArray(private val points: FloatArray) {

    fun transform(matrix: Matrix): PointsArray = apply { matrix.mapPoints(points) }

    fun toFloatArray(): FloatArray = points
}
