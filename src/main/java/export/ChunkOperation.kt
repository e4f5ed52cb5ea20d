/*
 * Drives an export as a state machine that repeated doAChunkOfWork calls move forward. A started
 * flag runs startExport once, and a bench flag pairs each startChunkBench with one
 * interruptChunkBench when low priority arrives. iterationStep counts the steps that processChunk
 * completed. Subclasses fetch finished image regions through requestTile and publish a progress
 * image through updatePreviewTexture, which the current call returns.
 */
package export

import gl.quad.GlResource
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.Operation
import render.surface.BaseLayer
import requests.SourceRequest

/**
 * An export, done in chunks by the save operation at the end of the export chain, one
 * [doAChunkOfWork] per render pass: the
 * first call runs [startExport], each call then [processChunk] for the current step until it
 * reports [ChunkPhase.DONE], which runs [finishingExport]. A chunk that could not be done yet
 * ([ChunkPhase.INIT_PHASE]) is tried again on the next call. While [setLowPriority] is set no
 * chunk is done: the running bench is interrupted ([interruptChunkBench]) and started again
 * ([startChunkBench]) once the priority is back.
 */
abstract class ChunkOperation(val saveOperation: Operation) {

    enum class ChunkPhase { INIT_PHASE, PROCESSING, DONE }

    /**
     * A GL object of the export, created on first use on the render thread; with
     * [releaseWithGlContext] it is dropped with the GL context and created again (a
     * [GlResource.Delegate]), otherwise kept.
     */
    class LazyHolder<T>(releaseWithGlContext: Boolean, initializer: () -> T) {
        private val holder: Any = if (releaseWithGlContext) GlResource.Delegate(initializer) else lazy(initializer)

        /**
         * The cast is unchecked because holder is typed Any, and both branches hold a value made
         * by the same initializer.
         */
        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = when (holder) {
            is GlResource.Delegate<*> -> holder.getValue(thisRef, property) as T
            else -> (holder as Lazy<T>).value
        }
    }

    val stateHandler: StateHandler
        get() = saveOperation.stateHandler

    /**
     * Once true it stays true, and later calls return null at once.
     */
    var isFinished = false
        private set

    private var started = false
    private var benchRunning = false
    private var lowPriority = false
    private var iterationStep = 0
    private var previewTexture: BaseLayer? = null

    abstract fun startExport()

    /** Does step [iterationStep] of the export. */
    abstract fun processChunk(iterationStep: Int): ChunkPhase

    abstract fun startChunkBench()

    abstract fun interruptChunkBench()

    abstract fun finishingExport()

    /** Called when the render thread has a new GL context during the export. */
    open fun onGlContextCreated() {}

    fun setLowPriority(lowPriority: Boolean) {
        this.lowPriority = lowPriority
    }

    /** Does the next chunk; returns the texture to show as progress in the preview, if any. */
    fun doAChunkOfWork(): BaseLayer? {
        // Reset on each call, so a texture from an earlier chunk is never returned again.
        previewTexture = null
        if (isFinished) return null
        if (!started) {
            started = true
            // startExport runs on the very first call, even under low priority.
            startExport()
        }
        if (lowPriority) {
            if (benchRunning) {
                benchRunning = false
                interruptChunkBench()
            }
            // A texture set by startExport on this call is still returned, and otherwise this is
            // null.
            return previewTexture
        }
        if (!benchRunning) {
            benchRunning = true
            startChunkBench()
        }
        when (processChunk(iterationStep)) {
            // Only PROCESSING moves the step on: after steps 0 and 1 return PROCESSING the next
            // call passes 2, while INIT_PHASE repeats the same step.
            ChunkPhase.PROCESSING -> iterationStep++
            ChunkPhase.DONE -> {
                isFinished = true
                // isFinished is set first, so finishingExport sees the export as finished.
                finishingExport()
            }
            ChunkPhase.INIT_PHASE -> {}
        }
        return previewTexture
    }

    /**
     * The export chain's image of [region] (image coordinates) at [scale] region units per pixel;
     * null while it is not complete.
     */
    @JvmOverloads
    fun requestTile(region: MultiRect, scale: Float = 1f): BaseLayer? {
        val request = SourceRequest.obtain().setRegion(region).setScale(scale).setPreviewMode(false).setExportChain(true)
        try {
            val answer = saveOperation.requestSourceAnswer(request)
            return if (answer.isComplete) answer.texture else null
        } finally {
            // The pooled request is recycled even when the source request throws.
            request.recycle()
        }
    }

    /** Shows [texture] in the preview after this chunk. */
    fun updatePreviewTexture(texture: BaseLayer) {
        previewTexture = texture
    }
}
