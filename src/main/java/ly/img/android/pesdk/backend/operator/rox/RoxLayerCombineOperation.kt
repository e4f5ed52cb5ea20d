package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import gl.quad.GlScissor as GlClearScissor
import gl.quad.GlRect
import events.SourceAnnotation
import app.geometry.RecyclerScope as MatrixPool
import layers.BufferedLayer
import layers.ImageLayer
import layers.Operator
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import app.overlay.PreviewLayer as WatermarkGlLayer
import programs.GlProgramShapeDraw
import gl.quad.GlResource.Delegate as PropertyDelegate
import request.RenderRequest as OperationRequest
import requests.SourceRequest as TextureRequest
import app.sdkcore.DrawableIds
import render.surface.BaseLayer
import render.surface.GlImageTexture
import render.surface.GlFrameBufferTexture as GlTexture

/**
 * This is the Layer combiner. This [RoxLayerCombineOperation] draws the source image
 * and every layer of the layer stack into one texture.
 */
class RoxLayerCombineOperation : RoxGlOperation() {
    init {
        canCache = false
    }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    private val layerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    // No licence ships that frees the editor from its overlay (SdkContext.drawOverlay), so it is always drawn.
    private val hasWatermark by PropertyDelegate { true }

    private val watermarkLayer by PropertyDelegate { WatermarkGlLayer(stateHandler) }

    // This is the Buffers used to write from on to the other.
    private val bufferTexture by PropertyDelegate { List(BUFFER_CONT) { GlTexture().apply { setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } } }

    /**
     * Kept across runs; the draw below starts on whichever buffer was current last time.
     */
    private var bufferIndex = 0

    private val shapeDrawProgram by PropertyDelegate { GlProgramShapeDraw() }
    private val glScissor by PropertyDelegate { GlClearScissor() }
    private val imageShape by PropertyDelegate { GlRect(false) }
    // This is an helper to draw a transparent background on the whole texture
    private val stageShape by PropertyDelegate {
        GlRect(
            floatArrayOf(
                -1f, 1f, -1f, -1f,
                1f, 1f, 1f, -1f
            ),
            floatArrayOf(
                0f, 0f, 0f, 6f,
                6f, 0f, 6f, 6f
            ),
            true
        )
    }
    private val transparentIdentityTexture by PropertyDelegate {
        GlImageTexture()
            .apply {
                setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
                setBitmap(ImageSource.create(DrawableIds.Watermark.LOGO).bitmap!!)
            }
    }

    override fun doOperation(requested: OperationRequest): BaseLayer? {
        val isPreviewMode = requested.isPreviewMode

        // Transform and static-layer skipping apply only in preview. Non-preview renders always
        // draw untransformed with every layer.
        val needsTransform = isPreviewMode && !showState.isCanvasMode(16)
        val transformation = transformSettings.obtainImageTransformation()
        val isStaticLayerDisable = isPreviewMode && showState.isCanvasMode(32)
        val needsAlpha = isPreviewMode && showState.hasTransparency
        val workPool = MatrixPool.create()
        val invertTransform = transformation.invertedWithKey(workPool)
        val imageRect: MultiRect
        val stageRect: MultiRect

        if (needsTransform) {
            imageRect = transformSettings.transformRect(MultiRect.obtainKeyed(workPool))
            stageRect = MultiRect.obtainKeyedRect(workPool, imageRect).map(invertTransform)
        } else {
            imageRect = showState.imageRectMulti
            stageRect = showState.imageRectMulti
        }

        // The requested rect is mapped back through the inverse transform, clipped to the stage
        // and rounded outward to whole pixels.
        val requestedRect = MultiRect.obtainKeyedRect(workPool, requested.region).apply {
            map(invertTransform)
            intersect(stageRect)
            roundOutAll()
        }

        run {
            val sourceRequest = TextureRequest.obtainFrom(requested)
            sourceRequest.setRegion(requestedRect)
            val dataSource = requestSourceAsTexture(sourceRequest)
            // Recycled as soon as the source texture has been obtained.
            sourceRequest.recycle()

            // Set scissor area, this is needed to do not render outside of the stage
            if (needsTransform) {
                glScissor.set(imageRect, requested.region)
            }

            // Select buffer for this draw cycle
            val buffer = bufferTexture[bufferIndex]

            // We must set the size to the same as the request.
            buffer.changeSize(requested.width, requested.height)
            // Now we make it active
            buffer.startRecording(true)

            // Draw the transparent background into the buffer, once it is bound and cleared
            if (needsAlpha) {
                if (needsTransform) glScissor.enable()

                stageShape.let {
                    val program = shapeDrawProgram
                    it.enable(program)
                    // Here we bind the texture to draw
                    program.setTexture(transparentIdentityTexture)
                    it.draw()
                    it.disable()
                }

                if (needsTransform) glScissor.disable()
            }

            // Scissor begin/end are used only when transformed, which is the only case where
            // setRect was called.
            if (needsTransform) glScissor.enable()
            // Fill the rect in to a square rect
            imageShape.setShape(requestedRect, transformation, requested.region)
            // we fill out image shape with the texture data
            imageShape.let {
                val program = shapeDrawProgram
                it.enable(program)
                // Here we bind the texture to draw
                program.setTexture(dataSource)
                it.draw()
                it.disable()
            }
            if (needsTransform) glScissor.disable()
        }

        // This releases every rect and the inverse matrix obtained from workPool, so none of them
        // may be used below this line.
        workPool.recycle()

        // Enable blending for the layers
        GLES20.glEnable(GLES20.GL_BLEND)
        // Premultiplied "over" blending: result = src + dst × (1 − srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val settings = layerListSettings
        // The lock is held while iterating over the list. It is released in finally even when
        // drawing throws.
        settings.lockLayers()
        val drawResult = try {
            val layerSettingsList = settings.layerList
            try {
                val layerRequest = TextureRequest.obtainFrom(requested)
                layerRequest.transformation = transformation
                // Draw the layers
                var result = true
                for (i in 0 until layerSettingsList.size) {
                    // Because of the short-circuiting "&&", once any layer returns false the
                    // remaining layers are not drawn.
                    result = result && drawLayer(layerSettingsList[i].getOrCreateLayer(), layerRequest, isStaticLayerDisable)
                    // The blend function is restored after each layer, so a layer that changes it
                    // does not affect the next one.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }
                if (hasWatermark) {
                    // The watermark is drawn after all layers so that it sits on top. Its return
                    // value does not affect completeness.
                    drawLayer(watermarkLayer, layerRequest, isStaticLayerDisable)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }
                layerRequest.recycle()
                result
            } catch (ignore: Exception) {
                // Any exception from layer drawing becomes an incomplete result instead of
                // propagating.
                false
            }
        } finally {
            settings.unlockLayers()
        }

        // Recycled only after the layers have finished using it through layerRequest.
        transformation.recycle()

        // Flag as incomplete if a layer could not be drawn.
        if (!drawResult) flagAsIncomplete()

        // Just return the texture.
        return bufferTexture[bufferIndex].apply { stopRecording() }
    }

    @Throws(InterruptedException::class)
    private fun drawLayer(layer: ImageLayer, layerRequest: TextureRequest, isStaticLayerDisable: Boolean): Boolean {
        // Crop-relative layers are skipped only while static layers are disabled. Both branches
        // report success.
        return if (!layer.isRelativeToCrop || !isStaticLayerDisable) {

            when (layer) {
                is Operator -> layer.glDrawLayer(layerRequest)
                is BufferedLayer -> layer.drawWithBuffer(layerRequest, selectBufferForLayer(layer))
                else -> Unit
            }

            true
        } else {
            true
        }
    }

    @SourceAnnotation(value = [
        "EditorShowState.CANVAS_MODE",
        "HistoryState.HISTORY_CREATED",
        "LayerListSettings.LAYER_LIST",
        "LayerListSettings.PREVIEW_DIRTY",
        "TransformSettings.TRANSFORMATION"])
    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Switches to the next buffer, copies the current content into it
     * and returns the previous buffer.
     */
    private fun swapBuffer(): GlTexture {
        val from = bufferTexture[bufferIndex]
        // With BUFFER_CONT = 2 the index alternates 0, 1, 0, …
        bufferIndex = (bufferIndex + 1) % bufferTexture.size
        val to = bufferTexture[bufferIndex]

        from.stopRecording()

        // The new target starts with everything drawn so far. The previous buffer is handed back
        // for the layer to read from.
        to.copyFrom(from)
        to.startRecording()

        return from
    }

    /**
     * By this method you can select a buffer for a [BufferedLayer].
     * The buffers are only swapped if the layer needs a buffer.
     *
     * @param layer The layer for the selection.
     * @return The previous buffer texture if the layer needs a buffer, else null
     */
    private fun selectBufferForLayer(layer: BufferedLayer): GlTexture? {

        return if (layer.needsBuffer()) {
            swapBuffer()
        } else {
            null
        }
    }

    companion object {

        private const val BUFFER_CONT = 2 // Use two buffer to enable ping pong rendering
    }
}
