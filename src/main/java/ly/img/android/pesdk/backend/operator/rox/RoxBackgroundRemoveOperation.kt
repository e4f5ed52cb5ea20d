/*
 * Cuts the background out of the source image by blending it with a mask made by
 * BackgroundMaskProcessor, and records in EditorShowState whether the shown result is transparent.
 * A mask is requested once per loaded source. sourcePending starts true, is set again when a new
 * source is preloaded, and is cleared only when the processor's source request actually yields a
 * texture. The processor's callback uploads the mask bitmap and sets the support state. Until
 * support is YES and a mask is present, renders pass the source through opaque, flagged incomplete
 * if they are previews or need removal.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.opengl.GLES20
import events.SourceAnnotation as SourceEvent
import app.geometry.RecyclerScope as MultiRectPool
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import app.mask.BackgroundMaskProcessor
import gl.quad.GlRect as LayerRect
import request.RenderRequest
import requests.SourceRequest as RequestChain
import gl.quad.GlResource as GlObjectHolder
import app.effect.shader.MaskGlProgram
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture as GlTexture
import render.surface.GlImageTexture as MaskTexture

class RoxBackgroundRemoveOperation : RoxGlOperation() {
    companion object {
        const val WHITE_BYTE: Byte = 0xff.toByte()

        /**
         * Image size for mask creation
         */
        const val MASK_SIZE = 256

        var maskThreshold = 0.02f


    }

    // region Settings
    override fun getEstimatedMemoryConsumptionFactor() = 1f
    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val backgroundRemovalState: BackgroundRemovalState by lazy {
        stateHandler.getStateModel(BackgroundRemovalState::class.java)
    }
    private val backgroundRemovalSettings: BackgroundRemovalSettings by lazy {
        stateHandler.getStateModel(BackgroundRemovalSettings::class.java)
    }

    // endregion

    private var sourcePending = true
    /**
     * supportState is assigned only after the if-expression has run, so YES is never visible
     * before the bitmap has been given to maskTexture.
     */
    private var maskLoader = BackgroundMaskProcessor().apply {
        setMaskCallback { bitmap: Bitmap, isSupported: Boolean ->
            backgroundRemovalState.supportState = if (isSupported) {
                maskTexture.setBitmap(bitmap)
                BackgroundRemovalState.SupportState.YES
            } else {
                BackgroundRemovalState.SupportState.NO
            }
        }
    }

    // region Renderer Instances
    private val maskProgram by GlObjectHolder.Delegate(::MaskGlProgram)
    private val maskTexture by GlObjectHolder.Delegate(MaskTexture.Companion::LINEAR)
    private val maskRectangle by GlObjectHolder.Delegate(::LayerRect)
    private val frameBufferTexture by GlObjectHolder.Delegate {
        GlTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
    // endregion

    @SourceEvent("LoadState.SOURCE_PRELOADED", triggerDelay = 100)
    fun onSourcePreloaded() {
        // A new source invalidates the old mask: support goes back to UNKNOWN and the next
        // qualifying render requests a fresh mask.
        backgroundRemovalState.supportState = BackgroundRemovalState.SupportState.UNKNOWN
        sourcePending = true
    }

    override fun doOperation(requested: RenderRequest): BaseLayer {
        // With removal off and the mask already requested, nothing is masked, so the image is
        // returned opaque at once.
        if (!backgroundRemovalSettings.removeBackground && !sourcePending) {
            showState.isTransparent = false
            return RequestChain.obtainFrom(requested).use {
                requestSourceAsTexture(it)
            }
        }
        val sourceTexture = RequestChain.obtainFrom(requested).use {
            requestSourceAsTexture(it)
        }
        // With no image source or no known size, the block yields null and the plain source is
        // returned without touching isTransparent.
        val maskBitmap = loadState.imageSource?.let { imageSource ->
            val localSourceSize = imageSource.size ?: return@let null

            val multiRectPool = MultiRectPool.default()
            // Spans the whole image, not the requested region, so the processor's request asks for
            // the full picture.
            val inputArea = MultiRect.obtainInt(0, 0, localSourceSize.width, localSourceSize.height)
            if (sourcePending) {
                // A final render with removal off skips the request and leaves sourcePending set.
                if (requested.isPreviewMode || backgroundRemovalSettings.removeBackground) {
                    maskLoader.processTexture(requested.isPreviewMode) {
                        val request = RequestChain.obtain()
                        request.setRegion(inputArea)
                        // The scale comes from the full image size; see calculateInputScale.
                        request.setScale(calculateInputScale(inputWidth = inputArea.width, inputHeight = inputArea.height))
                        request.setPreviewMode(requested.isPreviewMode)
                        // Once a source texture is delivered, the mask source is no longer pending
                        (requestSourceAsTextureOrNull(request) as GlTexture?)?.also {
                            sourcePending = false
                        }
                    }
                }
            }
            // A final render that needs the mask but has no support answer yet is flagged
            // incomplete.
            if (!requested.isPreviewMode && backgroundRemovalSettings.removeBackground &&
                backgroundRemovalState.supportState == BackgroundRemovalState.SupportState.UNKNOWN
            ) {
                flagAsIncomplete()
            }
            // Masking needs an uploaded mask wider than one pixel as well as support YES.
            if (backgroundRemovalSettings.removeBackground &&
                backgroundRemovalState.supportState == BackgroundRemovalState.SupportState.YES &&
                maskTexture.width > 1
            ) {
                // The requested region, flipped on Y, is the frame in which the mask quad's shape
                // and texture coordinates are set.
                val invertedInputRect = MultiRect.obtainKeyedRect(multiRectPool, requested.region).also { it.swapY() }
                frameBufferTexture.matchSize(sourceTexture)
                frameBufferTexture.use(autoClear = true) {
                    maskRectangle.setShape(inputArea, relativeTo = invertedInputRect)
                    maskRectangle.setTextureShape(inputArea, relativeTo = invertedInputRect)
                    with(maskRectangle) {
                        enable(maskProgram)
                        maskProgram.bindMaskTexture(maskTexture)
                        maskProgram.bindImage(sourceTexture)
                        draw()
                        disable()
                    }
                }
                showState.isTransparent = true
                // Released here because this branch returns before the release at the end of the
                // block.
                multiRectPool.release()

                return frameBufferTexture
            } else {
                // Also reached when removal is off but the source is still pending, or when the
                // mask is not ready yet; the result is shown opaque, and marked incomplete unless
                // it is a final render that needs no mask.
                if (requested.isPreviewMode || backgroundRemovalSettings.removeBackground) flagAsIncomplete()
                showState.isTransparent = false
            }
            multiRectPool.release()
            null
        }
        return maskBitmap ?: sourceTexture
    }

    override fun setup() {
        super.setup()
        // Support is unknown until the mask callback reports, so each setup starts from UNKNOWN.
        backgroundRemovalState.supportState = BackgroundRemovalState.SupportState.UNKNOWN
    }

    /**
     * Returns how many times the shorter side exceeds MASK_SIZE, never less than 1. For example,
     * 1000 × 2000 (portrait) gives 1000 / 256 ≈ 3.9, 4000 × 3000 gives 3000 / 256 ≈ 11.7, and 200
     * × 100 gives 0.39, raised to 1. A square image takes the landscape branch, which yields the
     * same value.
     */
    @WorkerThread
    fun calculateInputScale(inputWidth: Float, inputHeight: Float): Float {
        val aspect = inputWidth / inputHeight
        return if (aspect < 1f) { /* portrait */
            inputWidth / MASK_SIZE
        } else { /* landscape */
            inputHeight / MASK_SIZE
        }.coerceAtLeast(1f)
    }

    /**
     * Forwards to super, so that toggling removal, changing the crop rectangle or a change in
     * support state marks the operation dirty.
     */
    @SourceEvent("BackgroundRemovalSettings.REMOVE_BACKGROUND", "TransformSettings.CROP_RECT", "BackgroundRemovalState.IS_SUPPORTED")
    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
