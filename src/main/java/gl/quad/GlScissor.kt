package gl.quad

import android.graphics.RectF
import android.opengl.GLES20

/**
 * Limits drawing to a rectangle: [set] takes the rectangle and the region the current viewport
 * shows (both in the same coordinates), [enable] starts clipping, [disable] ends it.
 */
class GlScissor {
    private val viewport = IntArray(4)
    private val box = IntArray(4)

    fun set(rect: RectF, region: RectF): GlScissor {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        val scaleX = viewport[2] / region.width()
        val scaleY = viewport[3] / region.height()
        box[0] = viewport[0] + Math.round((rect.left - region.left) * scaleX)
        box[1] = viewport[1] + Math.round((region.bottom - rect.bottom) * scaleY)
        box[2] = Math.round(rect.width() * scaleX).coerceAtLeast(0)
        box[3] = Math.round(rect.height() * scaleY).coerceAtLeast(0)
        return this
    }

    fun enable() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(box[0], box[1], box[2], box[3])
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }
}
