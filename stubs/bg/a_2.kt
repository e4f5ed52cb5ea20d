// Stand-in for the ML segmentation library's input image (outside code that no registry serves):
// it only carries the bitmap that the segmenter is asked about.
package bg

import android.graphics.Bitmap

class a_2 private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        /** An input image from a bitmap, turned by [rotationDegrees]. */
        @JvmStatic
        fun a(bitmap: Bitmap, rotationDegrees: Int): a_2 = a_2(bitmap, rotationDegrees)
    }
}
