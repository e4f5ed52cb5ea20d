package gl

import android.opengl.GLES20

/**
 * Shared GL state helpers.
 */
object GlUtils {
    /** Blends premultiplied colours over what is drawn already. */
    @JvmStatic
    fun prepareDraw() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }
}
