/*
 * Turns touch gestures into paint chunks and draws the painting over the image by rasterizing its
 * chunks into offscreen textures a little at a time. Once setImageRect has supplied non-empty
 * bounds, glSetup allocates the GL objects, and updateFrameBuffer sizes two textures of equal
 * size. Finished chunks are composited into frameBufferTexture, while the chunk being worked on is
 * built in chunkBufferTexture. Each onDrawLayer resumes at chunkPointer with a cycle budget, and
 * if the budget runs out it draws what is done and requests another render. Painting listener
 * callbacks only set needsRecursion and call render, and every read of the chunk list is bracketed
 * by lockList and unlockList.
 */
package app.overlay

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import app.brush.BrushPathRenderer as PaintChunkDrawer
import app.geometry.RectUtils
import app.geometry.TransformMatrix
import app.layout.RelativeContext
import app.layout.TouchGesture
import app.sdkcore.SdkContext
import events.SourceAnnotation
import gl.GlUtils
import gl.quad.GlScissor
import gl.quad.GlRect as ImageShape
import gl.quad.StageShape
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import layers.Operator
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture as GlTexture
import request.RenderRequest
import resources.R
import programs.GlProgramShapeDraw as LayerProgram
import kotlin.math.roundToInt

open class BrushLayer(stateHandler: StateHandler, val brushSettings: BrushSettings) : Operator(stateHandler), Painting.PaintingListener {
    private lateinit var shapeDrawProgram: LayerProgram
    private lateinit var paintChunkDrawer: PaintChunkDrawer

    /**
     * Resume position inside the current chunk, as returned by fillPoints. Zero means the chunk
     * starts from its beginning, and a nonzero value after the loop makes onDrawLayer draw the
     * partial chunk buffer on top.
     */
    private var paintPointer = 0F
    /**
     * Index of the next chunk to rasterize; chunks below it are already composited into
     * frameBufferTexture.
     */
    private var chunkPointer = 0
    /**
     * Running sum of cycles spent across all frames; each pass adds chunkRecursions minus what is
     * left in restedCycles.
     */
    private var totalCycles = 0
    private var lastChunkIndex = 0
    /**
     * Extra pixels that pad the target width up to a multiple of 8; set in glSetup and added to
     * the right edge of the drawn source rect.
     */
    private var alignedMargin = 0
    private val targetBounds: Rect = RectUtils.newRect(0, 0, 0, 0)
    private val currentPoints = FloatArray(2)
    /**
     * Single-element array so fillPoints can write the remaining budget back to this class. It is
     * reset to chunkRecursions before each pass.
     */
    private val restedCycles = intArrayOf(chunkRecursions)

    /**
     * When true, the next onDrawLayer starts the frame buffer over and replays chunks from index
     * 0.
     */
    private var needsRecursion = true
    var ready = false
    var errorShown = false
    private lateinit var chunkBufferTexture: GlTexture
    private lateinit var frameBufferTexture: GlTexture
    private lateinit var relativeImageContext: RelativeContext
    private lateinit var relativeBufferContext: RelativeContext

    /**
     * Starts at -1 so the first updateFrameBuffer call always sees a size change and allocates the
     * textures.
     */
    private var lastWidth = -1
    private var lastHeight = -1

    private lateinit var imageShape: ImageShape
    private lateinit var stageShape: StageShape
    private lateinit var glDrawScissor: GlScissor
    private lateinit var glDisplayScissor: GlScissor
    var touchRegister = false


    val painting: Painting get() = brushSettings.painting
    val settingsState: TransformSettings by lazy<TransformSettings> { this.stateHandler.getStateModel(TransformSettings::class.java) }

    init {
        painting.chunks.lockList()
        // lockList() and unlockList() bracket the read of the chunk count.
        lastChunkIndex = painting.chunks.size - 1
        painting.chunks.unlockList()
    }


    /**
     * Returns false while targetBounds is still empty, that is, before setImageRect has run.
     */
    override fun glSetup() = if (targetBounds.isEmpty) {
        false
    } else {
        needsRecursion = true
        chunkPointer = 0
        glDrawScissor = GlScissor()
        glDisplayScissor = GlScissor()

        shapeDrawProgram = LayerProgram()
        val margin = 8
        val availablePixels = targetBounds.width()
        // Pixels that round availablePixels up to a multiple of margin. For example, 13 gives
        // (8 - 5) % 8 = 3. The outer % margin gives 0 for a value that is already a multiple,
        // such as 16.
        alignedMargin = (margin - availablePixels % margin) % margin

        updateFrameBuffer()

        // buffer width aligned up to a multiple of the margin
        val shapeWidth = (targetBounds.width() + (margin - targetBounds.width() % margin) % margin).toFloat()

        // Widens the quad in proportion to the padding. For example, a width of 13 pads to 16,
        // giving 16 / 13 ≈ 1.23.
        val ratioScaleToCompute = shapeWidth / targetBounds.width()

        val localBounds = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
        StageShape.setTextureCoords(localBounds, 1f, 1f)
        // Writes the padded unit quad into the shared permanentBuffer that fillPoints draws
        // through.
        permanentBuffer.setPolyPoints(floatArrayOf(0f, 0f, 0f, 1f, ratioScaleToCompute, 0f, ratioScaleToCompute, 1f), localBounds)

        paintChunkDrawer = PaintChunkDrawer()
        paintChunkDrawer.initGl()

        imageShape = ImageShape(false)

        stageShape = StageShape(true)

        ready = true

        true
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        painting.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeListener(this)
        super.onDetachedFromUI(stateHandler)
    }

    override fun onDrawLayer(requested: RenderRequest) {
        // Because || short-circuits, updateFrameBuffer is only called when no rebuild is pending
        // yet; a size change then forces one.
        needsRecursion = needsRecursion || updateFrameBuffer()

        glDrawScissor.enable()

        val context = painting.chunks.lockList()

        var incomplete = false
        try {
            if (needsRecursion) {
                paintPointer = 0f
                try {
                    // Recording begins with true here, unlike the compositing pass below, and
                    // nothing is drawn before stopRecording, so the frame buffer is begun afresh
                    // before the replay.
                    frameBufferTexture.startRecording(true, 0)
                    // On an empty list this gives -1; the loop then does nothing and coerceAtLeast
                    // raises it back to 0.
                    chunkPointer = chunkPointer.coerceAtMost(context.size - 1)
                    // restart the calculation from the first chunk
                    while (chunkPointer > 0) {
                        chunkPointer--
                    }
                    chunkPointer = chunkPointer.coerceAtLeast(0)
                    needsRecursion = false
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.stopRecording()
                }


            }
            // The budget covers one whole frame and is not reset per chunk, so several short
            // chunks can share it.
            restedCycles[0] = chunkRecursions
            chunker@ while (chunkPointer < context.size) {
                val chunk = context[chunkPointer]
                paintChunkDrawer.setChunk(chunk, relativeBufferContext)

                chunkBufferTexture.startRecording(paintPointer == 0f)
                paintPointer = paintChunkDrawer.fillPoints(permanentBuffer, paintPointer, restedCycles)

                // A chunk is composited only if it finished within the budget and is not the last
                // one. The last chunk stays in chunkBufferTexture, so later points added to it can
                // continue from paintPointer.
                if (restedCycles[0] >= 0 && chunkPointer < context.size - 1) {
                    paintPointer = 0f
                    chunkPointer++
                    totalCycles += chunkRecursions - restedCycles[0]
                    chunkBufferTexture.stopRecording()

                    try {
                        frameBufferTexture.startRecording(false, 0)
                        // Copies the finished chunk from chunkBufferTexture onto the frame buffer
                        // as a four-vertex triangle strip.
                        stageShape.enable(paintChunkDrawer.prepareGlDraw(chunkBufferTexture))
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.disable()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecording()
                    }
                } else {
                    totalCycles += chunkRecursions - restedCycles[0]
                    chunkBufferTexture.stopRecording()
                    // a negative budget means the chunk could not be finished in this frame
                    incomplete = restedCycles[0] < 0
                    break@chunker
                }
            }

            // Widened by alignedMargin to match the padded quad from glSetup, so the padded
            // texture is not squeezed into the unpadded width.
            val srcArea = MultiRect.obtainRect(targetBounds)
            srcArea.setRight(srcArea.getRight() + alignedMargin)
            imageShape.setShape(srcArea, requested.transformation, requested.region)
            srcArea.recycle()

            // Limits drawing to the part of the image visible under this request's transformation.
            val currentLevel = settingsState.obtainVisibleRegion(requested.transformation)
            glDisplayScissor.set(currentLevel, requested.region)

            currentLevel.recycle()
            glDisplayScissor.enable()
            GlUtils.prepareDraw()
            imageShape.enable(shapeDrawProgram)
            shapeDrawProgram.setTexture(frameBufferTexture)
            imageShape.draw()
            imageShape.disable()

            // Draws the unfinished or last chunk over the composited ones, using the same shape.
            if (paintPointer != 0f) {
                imageShape.enable(paintChunkDrawer.prepareGlDraw(chunkBufferTexture))

                imageShape.draw()
                imageShape.disable()
            }

            glDisplayScissor.disable()
        } finally {
            // Runs even if drawing throws, so every lockList() on the chunks is matched by unlockList().
            context.unlockList()
        }

        // Placed after unlockList so the next render does not run while the chunk list is still
        // locked.
        if (incomplete) {
            flagAsIncomplete()
            render()
        }

        glDisplayScissor.disable()
    }

    @MainThread
    override fun onMotionEvent(event: TouchGesture) {
        // Only the top brush layer turns touches into paint.
        if (!brushSettings.isTopLayer) return

        // A dirty event begins a new stroke: any open chunk is discarded and a new one is started
        // with the current brush.
        if (event.isDirty()) {

            if (!isEditAllowed()) {
                if (!errorShown) {
                    Toast.makeText(SdkContext.getContext(), R.string.brush_edit_not_allowed, Toast.LENGTH_SHORT).show()
                    // Set so the toast is shown once per blocked attempt and not for every move
                    // event; it is cleared by the next allowed stroke.
                    errorShown = true
                }
                return
            } else {
                errorShown = false
                painting.discardChunk()
                painting.startChunk(brushSettings.brush)
                touchRegister = true
            }
        }

        if (!errorShown && touchRegister) {
            // Points are read into currentPoints, then mapped relative to the image rect before
            // being stored, so chunks do not depend on screen scale.
            val offset = event.applyDiff(currentPoints)

            val applyMatrix = relativeImageContext.toRelative(offset)

            painting.addPoints(applyMatrix)

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Extra render only when endChunk reports true.
                if (painting.endChunk()) {
                    requestRender()
                }
                touchRegister = false
            }

            render()
        }
    }

    @SourceAnnotation("EditorShowState.CANCELED_LAYER_EVENT")
    open fun onCanceledLayerEvent() {
        // Triggers the clear handling only when an open chunk was actually discarded.
        if (painting.discardChunk()) {
            onCleared(painting)
        }
    }

    /**
     * The size is read inside try/finally so unlockList() always follows lockList().
     */
    override fun onCleared(painting: Painting) {
        val chunks = painting.chunks
        chunks.lockList()
        val chunksSize: Int
        try {
            chunksSize = chunks.size
        } finally {
            chunks.unlockList()
        }

        // For example, with chunkPointer 2 and the list cleared to 0 chunks, 0 <= 2 forces a
        // rebuild. A list still longer than the pointer keeps its composited work.
        if (chunksSize <= chunkPointer) {
            needsRecursion = true
        }
        render()
    }

    override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {
        // Removal can hit an already composited chunk, so the whole frame buffer is rebuilt.
        this.needsRecursion = true
        render()
    }

    override fun onChanged(painting: Painting) {
        render()
    }

    override fun onChunkAdded(painting: Painting, newChunk: PaintChunk) {
        render()
    }

    /**
     * Any two instances of the same runtime class compare equal, whatever their state.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        return javaClass == other.javaClass
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    @AnyThread
    fun isEditAllowed() = true

    @SourceAnnotation("LoadState.SOURCE_INFO")
    fun invalidate() {
        needsRecursion = true
    }

    @SourceAnnotation("EditorShowState.TRANSFORMATION")
    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    open fun requestRender() {
        render()
    }

    @MainThread
    override fun setImageRect(rect: Rect) {
        relativeImageContext = RelativeContext(rect)
        targetBounds.set(rect)
        render()
    }

    /**
     * Returns true only when the target size changed, after resizing both textures and rebuilding
     * relativeBufferContext.
     */
    fun updateFrameBuffer(): Boolean {
        if (lastWidth == targetBounds.width() && lastHeight == targetBounds.height()) {
            return false
        }
        lastWidth = targetBounds.width()
        lastHeight = targetBounds.height()

        val shapeAspectRatio = targetBounds.width().toFloat() / targetBounds.height()

        var w = targetBounds.width()
        var h = targetBounds.height()
        // Keeps the aspect ratio while capping each side at the maximum texture size and at 4096.
        // For example, 6000x3000 with a 4096 limit becomes 4096x2048.
        if (w > BaseLayer.maxTextureSize()) {
            w = BaseLayer.maxTextureSize().coerceAtMost(4096)
            h = (w / shapeAspectRatio).roundToInt()
        }
        if (h > BaseLayer.maxTextureSize()) {
            h = BaseLayer.maxTextureSize().coerceAtMost(4096)
            w = (h * shapeAspectRatio).roundToInt()
        }

        // get layer bounds rect
        val rect = MultiRect.obtainRect(targetBounds)

        // scale it to the buffer size
        rect.scale(w.toFloat() / targetBounds.width())
        val newContext = rect.roundToRect()
        rect.recycle()

        // relative context of the brush buffer
        relativeBufferContext = RelativeContext(newContext)
        // The first call allocates both textures; later calls resize them in place.
        if (!::frameBufferTexture.isInitialized) {
            frameBufferTexture = GlTexture(w, h)
            frameBufferTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            chunkBufferTexture = GlTexture(w, h)
            chunkBufferTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        } else {
            frameBufferTexture.changeSize(w, h)
            chunkBufferTexture.changeSize(w, h)
        }
        return true
    }

    companion object {
        /**
         * Per-frame cycle budget. It is held in the companion object, so it is shared by every
         * instance.
         */
        @JvmStatic
        var chunkRecursions = 5000

        /**
         * A single matrix shared by all instances. glSetup writes its polygon points and
         * fillPoints uses it.
         */
        val permanentBuffer: TransformMatrix = TransformMatrix.permanent()

    }
}
