package ly.img.android.opengl

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * The RGBA bytes of a texture as GL read them: rows from the bottom up.
 */
class GlRawTextureData(val width: Int, val height: Int, val buffer: ByteBuffer) {

    /** The pixels as a bitmap in the rows' GL order; [reuse] is filled when it has the same size. */
    fun i(reuse: Bitmap?): Bitmap {
        val bitmap = reuse?.takeIf { it.width == width && it.height == height && it.isMutable && !it.isRecycled }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        buffer.rewind()
        bitmap.copyPixelsFromBuffer(buffer)
        buffer.rewind()
        return bitmap
    }
}
