/*
 * Turns a framebuffer texture's GPU pixels into data the CPU can use: either packed ARGB ints for
 * a Bitmap, or the bound framebuffer left to another reader between begin and end. begin and end
 * must come in pairs, because the pack alignment they change is GL context state that every later
 * glReadPixels call uses.
 */
package render.surface

import android.opengl.GLES20

/**
 * Reads the pixels of a [GlFrameBufferTexture] back from the GPU: [readPixels] as colours, or, between
 * [begin] and [end], by a reader of the bound framebuffer (the JPEG encoder), with rows packed tightly.
 */
class GlPixelBuffer(private val texture: GlFrameBufferTexture) {

    /** Starts a read of a [width] x [height] area of the bound framebuffer. */
    fun begin(width: Int, height: Int) {
        // With alignment 1 each row is read with no padding, so rows whose byte length is not a
        // multiple of four come out tightly packed.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1)
    }

    fun end() {
        // 4 is the GL default, which later reads in this context expect again.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4)
    }

    /** The whole texture as ARGB colours, top row first, as a Bitmap takes them. */
    fun readPixels(): IntArray {
        val width = texture.width
        val height = texture.height
        val rgba = texture.readRawData().buffer
        val colors = IntArray(width * height)
        for (y in 0 until height) {
            // GL rows start at the bottom.
            var index = (height - 1 - y) * width
            for (x in 0 until width) {
                // and 0xFF undoes the sign of Byte, so a stored 0xFF gives 255 rather than -1.
                val r = rgba.get().toInt() and 0xFF
                val g = rgba.get().toInt() and 0xFF
                val b = rgba.get().toInt() and 0xFF
                val a = rgba.get().toInt() and 0xFF
                colors[index++] = a shl 24 or (r shl 16) or (g shl 8) or b
            }
        }
        return colors
    }
}
