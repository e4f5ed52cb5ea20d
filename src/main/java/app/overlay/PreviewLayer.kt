/*
 * Draws a fixed 512x512 overlay bitmap as a textured quad centered in the visible image region.
 * glSetup creates the scissor, shape, texture and program, and uploads the bitmap once through
 * updateTexture. Each onDrawLayer computes the centered rect for the current transformation, turns
 * its corners into vertices, and draws a four-vertex strip clipped to the visible region. Touch
 * events and clicks are ignored, and no UI is drawn.
 */
package app.overlay

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.geometry.TransformMatrix
import app.layout.TouchGesture
import app.sdkcore.SdkContext
import gl.quad.GlScissor
import gl.quad.GlRect as LayerShape
import gl.quad.StageShape
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import layers.Operator
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.surface.GlImageTexture as MaskTexture
import request.RenderRequest
import programs.GlProgramShapeDraw as LayerProgram

@SuppressLint("ViewConstructor")
class PreviewLayer(stateHandler: StateHandler) : Operator(stateHandler) {
    private lateinit var texture: MaskTexture
    private lateinit var programLayerDraw: LayerProgram
    private lateinit var scissor: GlScissor
    private lateinit var layerShape: LayerShape
    /**
     * Texture coordinates covering the whole texture, reused unchanged every frame.
     */
    val unitVertices = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
    val layerVertices = FloatArray(8)
    /**
     * Four corner x,y pairs of the centered rect, filled in each frame.
     */
    val mappedPoints = FloatArray(8)
    private val imageRect = Rect()
    private val imageRectF = RectF()
    private var transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    override fun doRespondOnClick(event: TouchGesture): Boolean {
        return false
    }

    init {
        // Marks the layer as having no UI to draw.
        willDrawUi = false
    }

    /**
     * Fits a 512 by 512 square to the size of contextRect with fitIntoRect, then moves its center
     * onto contextRect's center. For example, a region centered at (600, 300) yields a rect
     * centered at (600, 300). The rect comes from the MultiRect pool.
     */
    @AnyThread
    fun generateCenteredRect2(contextRect: RectF): MultiRect {
        val width = 512
        val height = 512
        // The result must be released with recycle() by the caller.
        val rect = MultiRect.fitIntoRect(MultiRect.obtain(), width.toDouble(), height.toDouble(), contextRect.width().toDouble(), contextRect.height().toDouble(), false)
                .setCenter(contextRect.centerX(), contextRect.centerY())
        return rect
    }

    override fun glSetup(): Boolean {
        scissor = GlScissor()
        layerShape = LayerShape(StageShape.DEFAULT_SHAPE, false)
        texture = MaskTexture()
        // Linear filtering with clamped edges, set before the bitmap is uploaded.
        texture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        updateTexture()
        programLayerDraw = LayerProgram()
        return true
    }

    @WorkerThread
    fun updateTexture() { // render the preview into a 512x512 bitmap and upload it to the texture

        val width = 512
        val height = 512
        // Pooled rect covering the whole bitmap, recycled right after drawOverlay uses it.
        val previewRect = MultiRect.obtainInt(0, 0, width, height)

        // The overlay is drawn with zero offsets into a new ARGB_8888 bitmap of the same 512 size
        // as the rect.
        val canvasBitmap = SdkContext.drawOverlay(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), previewRect, 0f, 0f)
        previewRect.recycle()

        texture.setBitmap(canvasBitmap)

    }


    @WorkerThread
    override fun onDrawLayer(requested: RenderRequest) {
        // Pooled visible region for this frame. It sets the scissor and the centering, and is
        // recycled once both are done.
        val parentRect = transformSettings.obtainVisibleRegion(requested.transformation)
        val screenRect = requested.region
        scissor.set(parentRect, screenRect)
        scissor.enable()

        val newVertices = generateCenteredRect2(parentRect)
        // Corners are copied out before recycling, so the pooled rect can be released straight
        // away.
        newVertices.writeCorners(mappedPoints)
        newVertices.recycle()

        parentRect.recycle()

        val matrix = TransformMatrix.obtain()
        requested.transformation
        matrix.mapPoints(mappedPoints)
        matrix.recycle()

        // layerVertices gets the corners before computeQuad changes mappedPoints.
        System.arraycopy(mappedPoints, 0, layerVertices, 0, 8)
        StageShape.computeQuad(mappedPoints, requested.region)
        // Converts the copied corners for the request's region before they go to the shape.
        StageShape.setVertices(layerVertices, requested.region)
        layerShape.setVertices(layerVertices)
        layerShape.setTextureCoords(unitVertices)

        layerShape.enable(programLayerDraw)
        programLayerDraw.setTexture(texture)
        // Draws the quad as a four-vertex triangle strip with the program and texture bound just
        // above.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        layerShape.disable()

        scissor.disable()
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun setImageRect(rect: Rect) {
        // Stores the rect both as integers and as floats.
        this.imageRect.set(rect)
        this.imageRectF.set(rect)
    }

    @MainThread
    override fun onMotionEvent(event: TouchGesture) {
    }

    override fun render() {
        super.render()
    }
}
