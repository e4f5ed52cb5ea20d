package app.mask

import android.graphics.Bitmap
import app.time.storeIn
import ie.n_2
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import ly.img.android.opengl.GlRawTextureData
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import render.surface.GlFrameBufferTexture as GlTexture

/**
 * Background mask processor that segments [Bitmap], input image or texture input and converts the result to an
 * alpha mask bitmap.
 *
 * Only one run can be in progress at a time; further requests are rejected until it has finished.
 *
 * @param detectUsefulness   Whether the mask is checked for a large enough connected foreground region; if not,
 * every mask is reported as useful.
 * @param mode               Detector mode passed to the segmenter options.
 */
class BackgroundMaskProcessor(
    private val detectUsefulness: Boolean = true,
    mode: ProcessingMode = ProcessingMode.SINGLE_IMAGE
)
{
    /**
     * Defaults to a no-op, so masks are dropped until a callback is set.
     */
    private var maskCallback: (Bitmap, Boolean) -> Unit = { _, _ -> }
    /**
     * Defaults to printing the stack trace; errors are never rethrown.
     */
    private var errorCallback: (Throwable) -> Unit = { obj -> obj.printStackTrace() }

    /**
     * Detector modes with the raw value handed to the segmenter options.
     */
    enum class ProcessingMode private constructor(val value: Int)
    {
        /** Single-image mode. */
        SINGLE_IMAGE(2),
        /** Stream mode. */
        STREAM(1);

    }

    // Reused between texture reads
    private var textureBufferAllocation: GlRawTextureData? = null

    // Reused between runs to avoid new allocations
    private var maskBitmapAllocation: Bitmap? = null
    // Reused between runs to avoid new allocations
    private var rawMaskAllocation: ByteBuffer? = null
    // Reused between runs to avoid new allocations
    private var bitmapAllocation: Bitmap? = null // released by releaseBitmap()

    // Segmenter options for the chosen detector mode
    private val segmentationOptions: jg.a_2 =
        jg.a_2.a_3().c(mode.value).b().a()
    private val segmentationClient: hg.d_2 = hg.b_2.a(segmentationOptions)


    private val regionGrid = RegionGrid()
    /**
     * Set by a successful compareAndSet and cleared only in writeMask or errorHandler, so runs
     * never overlap.
     */
    private val processing = AtomicBoolean(false)

    /**
     * The busy flag is cleared before the callback runs, so the callback may start a new run.
     */
    private val errorHandler: (Throwable) -> Unit = { e1: Throwable ->
        processing.set(false)
        errorCallback(e1)
    }
    private val resultsHandler: (hg.c_2) -> Unit = { results -> writeMask(results, detectUsefulness) }


    /**
     * Segments the image from [imageProducer] and reports the mask to the mask callback.
     * Returns false while a run is in progress.
     */
    fun processImage(async: Boolean, imageProducer : Function0<bg.a_2>) : Boolean
    {
        // compareAndSet claims the single run slot atomically; a concurrent caller gets false.
        if(processing.compareAndSet(false, true))
        {
            runSegmentation(imageProducer(), async)
            return true
        }
        return false
    }

    /**
     * Reads the texture from [textureProducer] into a bitmap, segments it and reports the mask to the mask callback.
     * Returns false while a run is in progress or when there is no texture.
     */
    fun processTexture(async: Boolean, textureProducer : Function0<GlTexture?>) : Boolean
    {
        if(processing.compareAndSet(false, true))
        {
            // With no texture the busy flag must be cleared before returning false, or every later
            // call would be rejected.
            val fb = (textureProducer()?.readRawData(textureBufferAllocation)).storeIn(::textureBufferAllocation) ?: return false.also {
                processing.set(false)

            }
            val bitmap = fb.toBitmap(bitmapAllocation).storeIn(::bitmapAllocation)
            processBitmapInput(bitmap,async)
            return true
        }
        return false
    }


    /**
     * Segments the bitmap from [bitmapProducer] and reports the mask to the mask callback.
     * Returns false while a run is in progress.
     */
    fun processBitmap(async: Boolean, bitmapProducer : Function0<Bitmap>) : Boolean
    {
        if(processing.compareAndSet(false, true))
        {
            processBitmapInput(bitmapProducer(), async)
            return true
        }
        return false
    }

    private fun processBitmapInput(bitmap: Bitmap, async: Boolean){
        val inputImage = bg.a_2.a(bitmap, 0)
        runSegmentation(inputImage, async)
    }

    // Writes the segmentation confidences as 8-bit alpha values and reports the resulting mask bitmap
    private fun writeMask(results: hg.c_2, detectUsefulness: Boolean)  {
        // Reused only when its capacity equals width × height, one byte per pixel; e.g. 256 × 256
        // needs 65536 bytes.
        val mask = rawMaskAllocation?.takeIf { it.capacity() == results.c() * results.b() }
            ?: ByteBuffer.allocate(results.c() * results.b()).storeIn(::rawMaskAllocation)
        // Both buffers are rewound because they are reused across runs.
        mask.position(0)
        val confidences = results.a()
        confidences.position(0)
        while (confidences.hasRemaining()) {
            // Scales confidence to 0..255, e.g. 0.5 gives 128 (127.5 rounds up); values above 1
            // are clamped, since toByte would wrap 256 to 0.
            mask.put((confidences.getFloat() * 255f).roundToInt().coerceAtMost(255).toByte())
        }

        // Minimum region size, scaled to the 256 × 256 cell grid
        val thresholdSquared = RoxBackgroundRemoveOperation.maskThreshold * RoxBackgroundRemoveOperation.maskThreshold
        // E.g. if maskThreshold is 0.25, this gives 0.0625 × 65536 = 4096 cells.
        val cutAreaUsefulness = thresholdSquared * 256f * 256f
        val totalMasked = cutAreaUsefulness.roundToInt()

        // Checks the mask for a connected foreground region of at least that size.
        val usefulness = !detectUsefulness || regionGrid.detectRegions(results.c(), results.b(), mask.array(),totalMasked )

        // Reused only when the dimensions match; ALPHA_8 holds one byte per pixel, the same layout
        // as the mask buffer.
        val bitmap = maskBitmapAllocation?.takeIf {
            it.width == results.c() && it.height == results.b()
        } ?:
            Bitmap.createBitmap(results.c(), results.b(), Bitmap.Config.ALPHA_8).storeIn(::maskBitmapAllocation)
        // The put loop left the position at the end, and the copy reads from the current position.
        bitmap.copyPixelsFromBuffer(mask.position(0))

        // A later run with the same dimensions overwrites this bitmap, so the callback must copy
        // it to keep it.
        maskCallback(bitmap, usefulness)
        // Cleared after the callback, so no other run can overwrite the bitmap while the callback
        // runs.
        processing.set(false)
    }

    /** Runs the segmenter on [input], either with task listeners or by awaiting the task on this thread. */
    private fun runSegmentation(input: bg.a_2, awaitCallback: Boolean ) {
        val task = segmentationClient.g0(input)
        // When true, results arrive through task listeners; otherwise this thread blocks on the
        // task and any exception goes to errorHandler.
        if (awaitCallback) {
            task.k(resultsHandler)
                    .h(errorHandler)
        } else {
            try {
                resultsHandler(n_2.a(task))
            } catch (e: Exception) {
                errorHandler(e)
            }
        }
    }



    /**
     * Region grid that detects the largest foreground region within a mask,
     * using a fixed 256 × 256 grid of [RegionCell] instances.
     */
    private class RegionGrid
    {
        // A cell's index is x + 256 × y; e.g. cell (3, 2) is at 515.
        private val cells = Array(256 * 256){ index -> RegionCell(index % 256, index / 256) }
        private var width = 0
        private var height = 0
        private lateinit var maskBytes: ByteArray

        /**
         * Detects whether the 2D mask contains a region whose size is greater than or equal to [usefulness].
         */
        fun detectRegions(width: Int, height: Int, byteArray: ByteArray, usefulness: Int): Boolean
        {
            this.width = width
            this.height = height
            maskBytes = byteArray
            // All cells are reset before any is computed, because computing one cell visits the
            // cells to its right and below.
            cells.forEach { cell -> cell.reset() }
            cells.forEach { cell -> cell.computeRegionSize() }
            val largestRegion = cells.maxOf { cell -> cell.getRegionSize() }
            return usefulness <= largestRegion
        }

        private fun findCell(x: Int, y: Int): RegionCell?
        {
            // Negative coordinates never occur, since steps only go right and down.
            if(x >= width || y >= height)
            {
                return null
            }
            return cells[x + 256 * y]
        }

        private fun isForeground(x: Int, y: Int): Boolean
        {
            // Only fully confident pixels count, because 255 stored as a byte is -1.
            return x < width && y < height && maskBytes[x + y * width] == (-1).toByte()
        }

        /**
         * A grid cell that caches the size of the foreground region reached from it to the right and downward.
         */
        private inner class RegionCell(private val column: Int, private val row: Int)
        {
            private var regionSize = 0
            private var visited = false
            fun computeRegionSize(): Int
            {
                // visited makes each cell compute once per detectRegions call; later visits return
                // 0, so no cell is counted twice.
                if(visited)
                {
                    return 0
                }
                else
                {
                    visited = true
                    if(isForeground(column, row))
                    {
                        regionSize = 1
                        regionSize += findCell(column + 1, row)?.computeRegionSize() ?: 0
                        regionSize += findCell(column, row + 1)?.computeRegionSize() ?: 0
                    }
                    else
                    {
                        regionSize = 0
                    }
                }

                return regionSize
            }

            fun reset()
            {
                visited = false
                regionSize = 0
            }

            fun getRegionSize(): Int
            {
                return this.regionSize
            }

        }
    }

    // Lifecycle management
    fun releaseBitmap() {
        bitmapAllocation?.recycle()
        bitmapAllocation = null
    }

    // Getters or setters
    fun getMaskCallback(): (Bitmap, Boolean) -> Unit = maskCallback
    fun getErrorCallback(): (Throwable) -> Unit = errorCallback
    fun setMaskCallback(value: (Bitmap, Boolean) -> Unit) { maskCallback = value }
    fun setErrorCallback(value: (Throwable) -> Unit) { errorCallback = value }
}
