package ly.img.android.opengl

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The pixels read back from a texture: [width] x [height] RGBA bytes, rows from the bottom up as GL
 * gives them. Kept for reuse by the next read of the same size.
 */
class GlRawTextureData(val width: Int, val height: Int) {
    val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())

    /** The pixels as a bitmap, top row first; [reuse] is filled if it has the size. */
    @JvmOverloads
    fun toBitmap(reuse: Bitmap? = null): Bitmap {
        val bitmap = reuse?.takeIf { it.width == width && it.height == height && it.isMutable }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val flipped = ByteBuffer.allocate(width * height * 4)
        val row = ByteArray(width * 4)
        for (line in height - 1 downTo 0) {
            buffer.position(line * width * 4)
            buffer.get(row)
            flipped.put(row)
        }
        buffer.rewind()
        flipped.rewind()
        bitmap.copyPixelsFromBuffer(flipped)
        return bitmap
    }
}
