package gl

import android.opengl.GLES20

/**
 * The whole current surface.
 */
object Quad {
    /** Fills the surface with the colour (0..1 components). */
    @JvmStatic
    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        GLES20.glClearColor(r, g, b, a)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
