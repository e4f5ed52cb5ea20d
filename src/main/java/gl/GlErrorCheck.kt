package gl

import android.opengl.GLES20

/**
 * Turns a pending GL error into an exception.
 */
object GlErrorCheck {
    @JvmStatic
    fun check() {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw IllegalStateException("GL error 0x" + Integer.toHexString(error))
        }
    }
}
