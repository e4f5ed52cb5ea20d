/*
 * Draws a watermark image on top of each rendered tile of the source image. doOperation gets the
 * source as a texture and measures the visible region. When the region's size moves by at least
 * changeThreshold, or the size or image setting changes, it starts WatermarkRenderer to decode a
 * bitmap sized for that region. Until the bitmap has been uploaded, imageChanged stays false and
 * the result is flagged incomplete. After that, the source is copied into a frame buffer and the
 * watermark quad is drawn over it, while the rendering flag stops a second decode from starting
 * and glSetup clears all cached state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import gl.quad.GlRect
import events.SourceAnnotation
import app.geometry.RecyclerScope as GeometryPool
import gl.quad.GlResource as GlObjects
import app.gl2.RenderThreadHost
import types.Edge as Anchor
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.utils.ThreadUtils
import programs.GlProgramShapeDraw
import request.RenderRequest
import requests.SourceRequest
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture
import render.surface.GlImageTexture
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class RoxWatermarkOperation : RoxGlOperation() {

    private val shapeDrawProgram by GlObjects.Delegate(::GlProgramShapeDraw)

    private val watermarkTexture by GlObjects.Delegate(GlImageTexture.Companion::LINEAR)

    private val watermarkRect by GlObjects.Delegate(::GlRect)

    private val frameBufferTexture by GlObjects.Delegate { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    private val watermarkSettings by lazy { getStateHandler().getStateModel(WatermarkSettings::class.java) }
    private val transformSettings by lazy { getStateHandler().getStateModel(TransformSettings::class.java) }

    /**
     * Forces a new decode even when the region size has not moved past changeThreshold.
     */
    private var sizeChanged = false
    /**
     * Caches the watermark source's size; null makes the renderer read it again from the image
     * source.
     */
    private var imageSize: ImageSize? = null
    /**
     * True only once a bitmap for the current image has been handed to the texture; while false,
     * nothing is drawn.
     */
    private var imageChanged = false
    /**
     * Set before a decode starts and cleared in the renderer's finally block, so decodes never
     * overlap.
     */
    private var rendering = false
    /**
     * A value of -1 means no region has been seen yet, so the first isRectChanged check always
     * returns true.
     */
    private var lastWidth = -1f
    private var lastHeight = -1f
    private val renderer: ThreadUtils.WorkerTask = WatermarkRenderer()
    private val memoryConsumptionFactor = 1.5f

    @SourceAnnotation(value = ["WatermarkSettings.SIZE"], doInitCall = false)
    fun onSizeChanged() {
        sizeChanged = true
        flagAsDirty()
    }

    @SourceAnnotation(value = ["WatermarkSettings.IMAGE"], doInitCall = false)
    fun onImageChanged() {
        // Dropping the cached size and the ready flag stops the old texture being drawn until the
        // new image's bitmap arrives.
        imageSize = null
        imageChanged = false
        onSizeChanged()
    }

    /**
     * With changeThreshold 128 and lastWidth 1000, a new width of 1100 keeps the old bitmap, but
     * 1130 asks for a new decode.
     */
    private fun isRectChanged(rect: MultiRect): Boolean {
        return lastWidth == -1f || lastHeight == -1f ||
                abs(rect.getWidth() - lastWidth) >= changeThreshold ||
                abs(rect.getHeight() - lastHeight) >= changeThreshold
    }

    /**
     * A region of 2000x1000 with size 0.2 and inset 0.05 gives shorterSide 1000, a 200x200 box for
     * obtainFitted and an inset of 50, so TOP_LEFT puts the corner at left+50, top+50.
     */
    private fun calculateWatermarkRect(rect: MultiRect): MultiRect {
        val shorterSide = min(rect.getWidth(), rect.getHeight())
        val insetSize = shorterSide * watermarkSettings.inset
        val size = watermarkSettings.size.toDouble() * shorterSide
        // Uses the uploaded texture's dimensions when the source size has not been read yet.
        val imageWidth = (imageSize?.width ?: watermarkTexture.width).toDouble()
        val imageHeight = (imageSize?.height ?: watermarkTexture.height).toDouble()

        val rectF = MultiRect.obtainFitted(imageWidth, imageHeight, size, size)
        val anchor: Anchor?
        val x: Float
        val y: Float

        when (watermarkSettings.alignment) {
            WatermarkSettings.Alignment.CENTER -> {
                // A null anchor is passed to moveEdge together with the region centre.
                anchor = null; x = rect.centerX(); y = rect.centerY()
            }
            WatermarkSettings.Alignment.TOP_LEFT -> {
                anchor = Anchor.TOP_LEFT; x = rect.getLeft() + insetSize; y = rect.getTop() + insetSize
            }
            WatermarkSettings.Alignment.TOP_RIGHT -> {
                anchor = Anchor.TOP_RIGHT; x = rect.getRight() - insetSize; y = rect.getTop() + insetSize
            }
            WatermarkSettings.Alignment.BOTTOM_LEFT -> {
                anchor = Anchor.BOTTOM_LEFT; x = rect.getLeft() + insetSize; y = rect.getBottom() - insetSize
            }
            WatermarkSettings.Alignment.BOTTOM_RIGHT -> {
                anchor = Anchor.BOTTOM_RIGHT; x = rect.getRight() - insetSize; y = rect.getBottom() - insetSize
            }
        }
        rectF.moveEdge(anchor, x, y)
        return rectF
    }

    override fun doOperation(requested: RenderRequest): BaseLayer? {
        // Every rect taken in this method is tracked here, so the single recycle at the end
        // releases them all.
        val provideRect = GeometryPool.obtain()
        var outputTexture: BaseLayer?
        val sourceRequest = SourceRequest.obtainFrom(requested)
        outputTexture = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()
        if (watermarkSettings.image != null) {

            val visibleRegion = transformSettings.obtainVisibleRegion(requested.getTransformation())
            provideRect.getRectPool().add(visibleRegion)
            provideRect.track(visibleRegion)

            val width = visibleRegion.getWidth()
            val height = visibleRegion.getHeight()

            //check if needs reRender, and that no rendering can is running
            if (!rendering && (sizeChanged || isRectChanged(visibleRegion))) {
                // lastWidth and lastHeight hold the region the bitmap is sized for, and the
                // renderer reads them.
                rendering = true
                sizeChanged = false
                lastWidth = width
                lastHeight = height
                // Outside preview, run() is called directly, so the bitmap is ready before the
                // drawing step below in the same call.
                if (requested.isPreviewMode()) {
                    renderer.invoke()
                } else {
                    renderer.run()
                }
            }

            if (!imageChanged) {
                // Asks for another pass, since the watermark is still missing from this output.
                flagAsIncomplete()
            } else {
                // The watermark is drawn only on tiles it intersects, and its shape is given in
                // that tile's coordinates.
                val tileRect = requested.getRegion()

                val rect = calculateWatermarkRect(visibleRegion)
                provideRect.getRectPool().add(rect)
                provideRect.track(rect)

                if (RectF.intersects(tileRect, rect)) {
                    watermarkRect.setShape(rect, relativeTo = tileRect)
                    // The source is copied in first, so the watermark is blended over the image
                    // and not over an empty buffer.
                    frameBufferTexture.copyFrom(outputTexture)

                    val sb = frameBufferTexture

                    try {
                        sb.startRecording(false, 0)
                        watermarkRect.enable(shapeDrawProgram)
                        shapeDrawProgram.setTexture(watermarkTexture)
                        watermarkRect.draw()
                        watermarkRect.disable()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Recording is stopped even when drawing throws; the exception is only
                        // printed and the frame buffer is still returned.
                        sb.stopRecording()
                    }
                    outputTexture = (frameBufferTexture)
                }
            }
        }
        provideRect.recycle()
        return outputTexture
    }

    /**
     * Resetting to the -1 sentinels and clearing the flags makes the next doOperation decode and
     * upload again.
     */
    override fun glSetup(): Boolean {
        imageChanged = false
        rendering = false
        lastWidth = -1f
        lastHeight = -1f
        imageSize = null
        return true
    }

    @SourceAnnotation(value = ["WatermarkSettings.INSET", "WatermarkSettings.ALIGNMENT"], doInitCall = false)
    fun onInsetOrAlignmentChanged() {
        flagAsDirty()
    }

    override fun getEstimatedMemoryConsumptionFactor(): Float {
        return memoryConsumptionFactor
    }

    companion object {
        /**
         * Kept mutable and exposed as a static field, so callers can change the threshold.
         */
        @JvmField
        var changeThreshold: Long = 128
    }

    /**
     * The identity hash gives each operation instance its own task name.
     */
    inner class WatermarkRenderer : ThreadUtils.WorkerTask("WatermarkRenderer${System.identityHashCode(this@RoxWatermarkOperation)}") {
        override fun run() {
            try {
            // When there is no image, the method returns early, and the finally block still clears
            // rendering.
            val imageSource = watermarkSettings.image ?: return
            val size = (imageSize?.aspect ?: (imageSource.getSize().also {
                imageSize = it
            }).aspect)

            val shorterSide = min(lastWidth, lastHeight)
            val shorterWatermarkSize = shorterSide * watermarkSettings.size

            val width: Float
            val height: Float
            // With a 200-pixel target, an aspect of 2 gives 200x100 and an aspect of 0.5 gives
            // 100x200, so the longer side always matches the target.
            if (size > 1f) {
                width = shorterWatermarkSize
                height = shorterWatermarkSize / size
            } else {
                width = shorterWatermarkSize * size
                height = shorterWatermarkSize
            }

            val bitmap = imageSource.getBitmap(width.roundToInt(), height.roundToInt(), true)
            // On a null bitmap, imageChanged stays false, so tiles stay incomplete until a later
            // change starts another decode.
            bitmap?.let {
                // Upload directly on the GL thread, otherwise hand the bitmap over for later upload
                if (Thread.currentThread() is RenderThreadHost) {
                    watermarkTexture.setBitmap(it)
                } else {
                    watermarkTexture.postBitmap(it)
                }
                imageChanged = true
                // Marks the operation dirty again, so the next pass draws the newly uploaded
                // texture.
                flagAsDirty()
            }
            } finally {
                rendering = false
            }
        }
    }
}
