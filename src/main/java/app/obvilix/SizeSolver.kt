package app.obvilix

import androidx.annotation.Size

class SizeSolver {
    companion object {
        /**
         * Scales two objects stacked on top of each other to a common width so that
         * together they fill [frameHeight]. Returns width and height of the first
         * object followed by width and height of the second one.
         */
        @JvmStatic
        @Size(4)
        fun solveHeights(
            frameHeight: Float,
            firstObjWidth: Float,
            firstObjHeight: Float,
            secondObjWidth: Float,
            secondObjHeight: Float
        ): FloatArray {
            // The common width is frameHeight·w1·w2 / H.
            val H = (firstObjHeight * secondObjWidth) + (secondObjHeight * firstObjWidth)
            val commonWidth = (firstObjWidth * secondObjWidth * frameHeight) / H
            // firstHeight is the first object's height at the common width.
            val firstHeight = (firstObjHeight * secondObjWidth * frameHeight) / H
            // Example: frameHeight 100, first 10×10, second 10×30: H = 400, width 25, heights 25
            // and 75.
            return floatArrayOf(
                commonWidth, firstHeight, commonWidth, frameHeight - firstHeight
            )
        }

        /**
         * Scales two objects placed side by side to a common height so that
         * together they fill [frameWidth]. Returns width and height of the first
         * object followed by width and height of the second one.
         */
        @JvmStatic
        @Size(4)
        fun solveWidths(
            frameWidth: Float,
            firstObjWidth: Float,
            firstObjHeight: Float,
            secondObjWidth: Float,
            secondObjHeight: Float
        ): FloatArray {
            // The common height is frameWidth·h1·h2 / L; a zero L yields NaN or Infinity.
            val L = (firstObjWidth * secondObjHeight) + (secondObjWidth * firstObjHeight)
            val firstWidth = (firstObjWidth * secondObjHeight * frameWidth) / L
            val commonHeight = (firstObjHeight * secondObjHeight * frameWidth) / L
            // Example: frameWidth 100, first 20×10, second 30×10: L = 500, widths 40 and 60,
            // height 20.
            return floatArrayOf(
                firstWidth, commonHeight, frameWidth - firstWidth, commonHeight
            )
        }
    }
}
