// Stand-in for the ML segmentation library's segmenter options (outside code that no registry
// serves): the detector mode and whether the mask keeps the input size.
package jg

class a_2 private constructor(val detectorMode: Int, val rawSizeMask: Boolean) {
    /** Builds the options: c sets the detector mode, b keeps the mask at the input size, a builds. */
    class a_3 {
        private var detectorMode = 1
        private var rawSizeMask = false

        fun c(mode: Int): a_3 = apply { detectorMode = mode }

        fun b(): a_3 = apply { rawSizeMask = true }

        fun a(): a_2 = a_2(detectorMode, rawSizeMask)
    }

    companion object {
        @JvmStatic
        fun a_3(): a_3 = a_3()
    }
}
