package gl.quad

import android.graphics.RectF

/**
 * A quad over the whole stage, with helpers that map stage points (8 floats, strip order) into the
 * coordinates of a shape.
 */
class StageShape(isStatic: Boolean) : GlRect(DEFAULT_SHAPE, isStatic) {

    companion object {
        /** The whole target in GL coordinates. */
        @JvmField
        val DEFAULT_SHAPE: FloatArray = DEFAULT_VERTICES

        /** Maps stage [points] in place to 0..1 coordinates of [region]. */
        @JvmStatic
        fun computeQuad(points: FloatArray, region: RectF) {
            for (i in points.indices step 2) {
                points[i] = (points[i] - region.left) / region.width()
                points[i + 1] = (points[i + 1] - region.top) / region.height()
            }
        }

        /** Maps stage [points] in place to GL coordinates of a target showing [region]. */
        @JvmStatic
        fun setVertices(points: FloatArray, region: RectF) {
            for (i in points.indices step 2) {
                points[i] = (points[i] - region.left) / region.width() * 2f - 1f
                points[i + 1] = 1f - (points[i + 1] - region.top) / region.height() * 2f
            }
        }

        /** Maps pixel texture coordinates in place to 0..1 of a [width] x [height] texture. */
        @JvmStatic
        fun setTextureCoords(coords: FloatArray, width: Float, height: Float) {
            for (i in coords.indices step 2) {
                coords[i] /= width
                coords[i + 1] /= height
            }
        }
    }
}
