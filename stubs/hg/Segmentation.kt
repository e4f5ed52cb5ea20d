// Stand-in for the ML segmentation library (outside code that no registry serves; its model does
// not ship). b_2 hands out the segmenter d_2, whose results c_2 are masks of foreground
// confidences. In place of the model it follows a plain rule: the colour of the image's top-left
// pixel is its border (background) colour; a pixel of another colour is foreground (confidence 1),
// a pixel of that colour background (confidence 0).
package hg

import ie.Task
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A segmentation mask: a() the confidences (floats, row by row), b() its height, c() its width. */
class c_2(private val buffer: ByteBuffer, private val height: Int, private val width: Int) {
    fun a(): ByteBuffer = buffer

    fun b(): Int = height

    fun c(): Int = width
}

/** The segmenter. */
class d_2(private val options: jg.a_2) {
    /** Segments [input]; the mask has the size of the input image. */
    fun g0(input: bg.a_2): Task<c_2> {
        val width = input.bitmap.width
        val height = input.bitmap.height
        val pixels = IntArray(width * height)
        input.bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val confidences = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder())
        for (pixel in pixels) confidences.putFloat(if (pixel == pixels[0]) 0f else 1f)
        return Task.completed(c_2(confidences, height, width))
    }
}

object b_2 {
    /** A segmenter with [options]. */
    @JvmStatic
    fun a(options: jg.a_2): d_2 = d_2(options)
}
