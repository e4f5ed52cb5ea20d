/*
 * Drives image or video export as a render operation. While the save state reports an export, each
 * doOperation call creates a saver once, runs one chunk of its work, draws any returned texture
 * into the preview, and flags itself dirty so it is called again until the saver finishes. The
 * saver is stored in saveState.editorState, so it persists between calls and is cleared only after
 * it finishes. A context loss recorded by onRelease is passed to that saver on the next call. When
 * no export is running, the operation passes the source texture through, restricted to the canvas
 * area, and companion counters shared by all instances track background encoding and low-priority
 * requests.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep
import gl.quad.GlRect
import export.ChunkOperation
import export.PngExportOperation
import app.editor.types.ExportFormat as ImageFormat
import app.geometry.TransformMatrix as Transformation
import gl.quad.GlResource.Delegate as ProvidedProperty
import kotlin.jvm.JvmStatic
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicInteger
import programs.GlProgramShapeDraw
import request.RenderRequest
import requests.SourceRequest as RenderRequestBuilder
import render.surface.BaseLayer

@Keep
open class RoxSaveOperation : RoxGlOperation() {
    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val screenShape: GlRect by ProvidedProperty { GlRect() }
    private val drawToScreenProgram: GlProgramShapeDraw by ProvidedProperty { GlProgramShapeDraw() }

    /**
     * Set by onRelease so that the next doOperation can tell the stored saver that a new GL
     * context exists.
     */
    private var contextLost: Boolean = false
    /**
     * True from the first export call until the saver finishes; it guards saver creation and pairs
     * the render-thread lock with its unlock.
     */
    private var isStarted: Boolean = false

    /**
     * Creates a saver only when none is stored yet: video sources try the optional video saver,
     * images pick PNG or JPEG from the resolved format, and any other format throws.
     */
    private fun initSaver() {
        if (saveState.editorState == null) {
            saveState.editorState = if (loadState.sourceState == LoadState.SourceType.VIDEO) {
                // The video saver is optional and loaded by name; fall back to the PNG saver if it is missing
                try {
                    Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                            .getConstructor(RoxSaveOperation::class.java)
                            .newInstance(this) as ChunkOperation
                } catch (e: Exception) {
                    PngExportOperation(this)
                }
            } else {
                when (editorSaveState.resolveFormat) {
                    ImageFormat.IMAGE_PNG -> PngExportOperation(this)
                    ImageFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                    else -> throw RuntimeException("Can not save unknown format")
                }
            }
        }
    }

    override fun doOperation(requested: RenderRequest): BaseLayer? {
        if (contextLost) {
            contextLost = false
            saveState.editorState?.onGlContextCreated()
        }

        if (editorSaveState.isExporting) {
            if (!isStarted) {
                isStarted = true
                // Headless rendering skips the render-thread lock, and the unlock below checks the
                // same condition, so locks and unlocks stay paired.
                if (!isHeadlessRendered()) {
                    ThreadUtils.lockRenderThread()
                }
                initSaver()
            }
            // If no saver is stored even after initSaver, export cannot continue, so this throws.
            val saver = saveState.editorState
                    ?: throw RuntimeException("Export Saver lost")

            // Low priority only while the editor is not resumed and low priority background encoding is requested
            saver.setLowPriority(!(showState.isResumed || instancedForceLowPriority.get() <= 0 || backgroundTaskCount.get() <= 0))

            // A chunk may return a texture to preview; when it returns null, nothing is drawn for
            // that chunk.
            saver.doAChunkOfWork()?.let {
                showTextureInPreview(it)
            }

            // On finish, the callback is notified, the export is ended and the render thread is
            // unlocked, in that order. The saver is then dropped so the next export builds a fresh
            // one through initSaver.
            if (saver.isFinished) {
                saveSettings.onLoadDataReturn()?.onFinished()
                editorSaveState.finishExport()
                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered()) {
                        ThreadUtils.unlockRenderThread()
                    }
                }
                saveState.editorState = null
            } else {
                // Marking the operation dirty schedules another doOperation call, which runs the
                // next chunk.
                flagAsDirty()
            }
            // During export this operation outputs no layer to later operations.
            return null
        }
        // Not exporting: pass the source through, limited to the stage area
        return RenderRequestBuilder.obtainFrom(requested).let { request ->
            val canvasRect = MultiRect.obtainInt(0, 0, showState.canvasWidth, showState.canvasHeight)
            // Requests full-quality source rather than preview quality, limited to the region from
            // (0,0) to canvasWidth x canvasHeight, for example 0,0 to 1080,720 for a 1080x720
            // canvas.
            request.setPreviewMode(false)
            request.setRegion(canvasRect)
            requestSourceAsTexture(request).also {
                // The builder is recycled only after the texture has been requested through it.
                request.recycle()
            }
        }
    }

    override fun onRelease() {
        super.onRelease()
        // Only a flag is set here; the saver is informed on the next doOperation, when a context
        // exists again.
        contextLost = true
    }

    /**
     *  Show A specific texture into the preview
     */
    fun showTextureInPreview(texture: BaseLayer, filterRect: MultiRect? = null) {
        // Without a preview surface there is nothing to draw into, so the method returns early.
        if (showState.glGround == null) {
            return
        }
        // Get the screen position
        if (filterRect == null) {
            Transformation.obtain().also {
                val canvasDesignRect = showState.canvasMultiRect
                it.mapRect(canvasDesignRect)
                it.mapRect(canvasDesignRect)

                // The shape rect comes from obtainFitted, using the canvas design rect size and
                // the canvas pixel size, and is passed through the same transformation as the
                // design rect.
                screenShape.setShape(MultiRect.obtainFitted(
                        canvasDesignRect.width.toDouble(),
                        canvasDesignRect.height.toDouble(),
                        showState.canvasWidth.toDouble(),
                        showState.canvasHeight.toDouble()
                ).also { rect ->
                    it.mapRect(rect)
                    it.mapRect(rect)
                    rect.sort()
                })

                // The pooled transformation is returned to its pool once the shape is set.
                it.recycle()
            }
        }
        // When a filterRect is passed, the shape is not recomputed, so the shape from the previous
        // call is drawn.
        screenShape.enable(drawToScreenProgram)
        drawToScreenProgram.setTexture(texture)
        screenShape.draw()

        // Disabling the shape after drawing leaves the GL state clean for the next operation.
        screenShape.disable()
    }

    // ################################################
    // This section helps to determine the priority of
    // background work. this is done by matching
    // acquireBackgroundEncoding and releaseBackgroundEncoding
    // ################################################
    companion object {
        /**
         * Number of active low-priority requests across all instances; doOperation reads it to set
         * the saver's priority.
         */
        private val instancedForceLowPriority = AtomicInteger(0)

        /**
         * Like acquireBackgroundEncoding, but requests that the saver runs with low priority
         */
        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        /**
         * Release the low priority
         */
        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }

        /**
         * Number of active background encodings across all instances. Each acquire must be matched
         * by one release, or the count stays above zero.
         */
        private val backgroundTaskCount = AtomicInteger(0)

        /**
         * Acquire background encoding
         */
        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        /**
         * Release background encoding acquired with acquireBackgroundEncoding
         */
        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        /**
         * Check if some other encoding is running in background
         */
        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
            // Returns true while more acquire calls than release calls have been made.
            return backgroundTaskCount.get() > 0
        }
    }

    /**
     * This operation reports no extra memory need of its own.
     */
    override fun getEstimatedMemoryConsumptionFactor() = 0f

    override fun glSetup(): Boolean {
        return true
    }

    override fun onRebound() {
        super.onRebound()
    }
}
