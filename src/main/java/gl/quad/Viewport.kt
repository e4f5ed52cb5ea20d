package gl.quad

import android.opengl.GLES20

/**
 * The GL viewport of a surface: its size, applied with [apply].
 */
class Viewport {
    var width = 0
        private set
    var height = 0
        private set

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun apply() {
        GLES20.glViewport(0, 0, width, height)
    }
}
