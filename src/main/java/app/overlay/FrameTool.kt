/*
 * Draws a frame asset over the image as a GL layer, and lets the user pan, scale and rotate the
 * crop by touch while the area outside the crop is dimmed. The loadFrame method either clears the
 * frame texture or starts a worker task. That task calls createFrame to draw the frame into a
 * bitmap, upload it to frameTexture and request a render. onDrawLayer draws that texture through
 * an opacity colour-matrix program. Touch handling snapshots the crop at gesture start and applies
 * each drag relative to that snapshot. frameAsset is shared between the worker task, loadFrame and
 * drawing.
 */
package app.overlay

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import androidx.annotation.MainThread
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

import app.frame.FrameRenderer
import app.geometry.RecyclerScope
import app.layout.Bitmaps
import layout.ColorMatrixFactors as OpacityMatrixFactory
import app.layout.TouchGesture

import events.SourceAnnotation

import layers.Operator
import gl.quad.GlResource.Delegate as PropertyDelegate

import request.RenderRequest

import gl.quad.GlRect
import render.surface.GlImageTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.gl.ColorMatrixFilter as GlProgramFrameOpacity
import ly.img.android.pesdk.utils.ThreadUtils
import render.surface.BaseLayer

import kotlin.math.roundToInt

/**
 * Layer which renders the frame around an image.
 */
open class FrameTool(stateHandler: StateHandler, private var settings: FrameSettings) :
        Operator(stateHandler) {

    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val imageRect = RectF()
    /**
     * The asset whose texture is current. loadFrame and the worker task update it, and onDrawLayer
     * skips drawing while it is none.
     */
    private var frameAsset: FrameAsset = settings.frameConfig
    /**
     * Permanent snapshot of the crop at touch start. Each drag is rebuilt from it, so gesture
     * diffs are not applied on top of earlier drags.
     */
    private val startRect: MultiRect = MultiRect.obtainPermanent()
    /**
     * True from touch start until release. It picks the dim colour and enables the drag branch.
     */
    private var selected = false
    private var pivotX: Float = 0f
    private var pivotY: Float = 0f
    private var startAngle: Float = 0f
    private val paint = Paint()

    override fun onDrawLayer(requestedSize: RenderRequest) {
        // Local copy, so the none check and createFrame use the same asset even if the worker task
        // reassigns the field meanwhile.
        val frameAssets = frameAsset

        if (frameAssets.isNone) {
            return
        }

        // Preview draws the asynchronously prepared texture over the visible region. Export first
        // redraws the frame synchronously at the requested region, so the texture matches the
        // output size.
        val chunkRect = if (requestedSize.isPreviewMode) {
            transformSettings.obtainVisibleRegion(requestedSize.transformation)
        } else {
            createFrame(frameAssets, requestedSize)
            MultiRect.obtainRect(requestedSize.region)
        }

        val canvasRect = requestedSize.region

        frameDrawProgram.setSourceType(frameTexture.sourceType)
        frameRect.setShape(chunkRect, relativeTo = canvasRect)
        frameRect.enable(frameDrawProgram)
        frameDrawProgram.setUniformImage(frameTexture)
        // Opacity is applied on every draw, so an opacity change only needs a render and not a
        // reload.
        frameDrawProgram.setColorMatrix(OpacityMatrixFactory.createOpacityMatrix(settings.frameOpacity))
        frameRect.draw()
        frameRect.disable()

        chunkRect.recycle()
    }

    /**
     * Dims everything outside the crop area.
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        if (isEnabled) {
            paint.color = if (selected) selectedColor else unselectedColor
            paint.style = Paint.Style.FILL

            val canvasWidth = canvas.width.toFloat()
            val canvasHeight = canvas.height.toFloat()
            val rect = showState.canvasMultiRect

            // Dim out everything around the crop area.
            canvas.drawRect(0f, 0f, canvasWidth, rect.getTop(), paint)
            canvas.drawRect(0f, rect.getTop(), rect.getLeft(), rect.getBottom(), paint)
            canvas.drawRect(rect.getRight(), rect.getTop(), canvasWidth, rect.getBottom(), paint)
            canvas.drawRect(0f, rect.getBottom(), canvasWidth, canvasHeight, paint)

            rect.recycle()
        }
    }

    /**
     * Handle Touches.
     */
    @MainThread
    override fun onMotionEvent(event: TouchGesture) {
        super.onMotionEvent(event)

        if (isEnabled) {
            // A fresh crop rect is obtained on each event and recycled at the end, whichever
            // branch ran.
            val cropRect = transformSettings.obtainCropRect()

            when {
                // The branch order matters: release wins over a dirty flag, and a drag is only
                // applied after a touch start has set selected.
                event.isActionUp -> {
                    // Touch has been released
                    selected = false
                    showState.zoomToCrop(cropRect, false)
                }
                event.isDirty -> {
                    // Touch started
                    pivotX = cropRect.centerX()
                    pivotY = cropRect.centerY()
                    startAngle = transformSettings.rotation
                    startRect.set(cropRect)

                    selected = true
                }
                selected -> {
                    // Touch dragged
                    val diff = event.obtainDiff()

                    // The crop is reset to the start snapshot before the diffs are applied. A
                    // scale diff of 2 turns a 400-wide crop into 200 wide (zooming in), and an x
                    // diff of 50 moves the centre 50 left of the start pivot.
                    cropRect.set(startRect)
                    cropRect.scaleCenter(1 / diff.scale)
                    cropRect.setCenter(pivotX - diff.xDiff, pivotY - diff.yDiff)
                    transformSettings.setCropRect(cropRect)
                    // The rotation is the start angle plus the gesture's angle change, not an
                    // increment on the current value.
                    transformSettings.rotation = startAngle + diff.angleDiff

                    diff.recycle()
                    showState.zoomToCurrentCrop(false)
                }
            }
            cropRect.recycle()
        }
    }

    /**
     * Draws the frame into a bitmap and loads it into the frame texture.
     */
    @WorkerThread
    @Synchronized
    fun createFrame(frameAsset: FrameAsset, requestedSize: RenderRequest? = null) {
        // Collects the temporary rects so that a single recycle at the end releases them in both
        // branches.
        val scope = RecyclerScope.obtain()
        if (!frameAsset.isNone) {

            val area: MultiRect
            if (requestedSize == null) {
                // Use the frame that fit the display size
                area = showState.canvasMultiRect
                scope.members.add(area)
                scope.register(area)
            } else {
                // Use the frame that is only displayed in the export
                area = transformSettings.obtainCropRect()
                scope.members.add(area)
                scope.register(area)
            }

            // Export draws into the request region, and display draws into the area itself.
            val canvasRect: RectF = requestedSize?.region ?: area

            // Create, draw and load the image
            val frameBitmap = Bitmap.createBitmap(
                    canvasRect.width().roundToInt().coerceAtMost(BaseLayer.maxTextureSize() / 2),
                    canvasRect.height().roundToInt().coerceAtMost(BaseLayer.maxTextureSize() / 2),
                    Bitmap.Config.ARGB_8888
            )
            val frameCanvas = Canvas(frameBitmap)
            frameCanvas.scale(
                    (frameBitmap.width / canvasRect.width()).coerceAtMost(1f),
                    (frameBitmap.height / canvasRect.height()).coerceAtMost(1f)
            )

            // Clears to transparent, so only frame pixels cover the image.
            frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val areaRect = area.roundOutToRect()
            val areaRectHolder = RecyclerScope.obtain()
            areaRectHolder.hold(areaRect)
            scope.members.add(areaRectHolder)
            scope.register(areaRectHolder)

            // Renders the frame for the rounded-out crop area into the canvas rect, using the
            // configured frame scale.
            FrameRenderer.drawChunk(frameAsset, frameCanvas, areaRect, canvasRect, settings.frameScale)
            frameTexture.setBitmap(frameBitmap)
        }
        scope.recycle()
    }

    override fun setImageRect(imageRect: Rect) {
        this.imageRect.set(imageRect)

        // Reloads only after setup, but always requests a render.
        if (isSetupDone) loadFrame()
        render()
    }

    /**
     * If values are changed that only require the frame to be redrawn.
     */
    @AnyThread
    @SourceAnnotation("TransformSettings.ASPECT", "TransformSettings.CROP_RECT", "TransformSettings.CROP_RECT_TRANSLATE", "FrameSettings.FRAME_OPACITY")
    fun onRenderSettingsChanged() {
        // These sources change only geometry or opacity, so a render suffices. CROP_RECT is also
        // listed for onFrameSettingsChanged, so a crop change triggers both a render and a reload.
        if (isSetupDone) render()
    }

    /**
     * If values are changed that also require to load the frame asset. (asynchronous)
     */
    @AnyThread
    @SourceAnnotation("FrameSettings.FRAME_SCALE", "FrameSettings.FRAME_CONFIG", "TransformSettings.CROP_RECT", "EditorSaveState.EXPORT_DONE")
    fun onFrameSettingsChanged() {
        if (isSetupDone) loadFrame()
    }

    /**
     * Starts the task that creates the frame texture, or clears the texture
     * if there is no frame to show.
     */
    @SuppressLint("WrongThread")
    @AnyThread
    @Synchronized
    fun loadFrame() {
        val frameAssets = settings.frameConfig
        if (!frameAssets.isNone) {
            // frameAsset is assigned inside the task, just before drawing, not here.
            loadFrameTask.invoke()
        } else {
            // With no frame, the texture is cleared right away on the calling thread and
            // frameAsset becomes none, so onDrawLayer returns early.
            frameAsset = frameAssets
            frameTexture.setBitmap(Bitmaps.NOTHING_BITMAP)
            render()
        }
    }

    /**
     * This task's run is synchronized on the task object, while createFrame locks the tool. Export
     * and background drawing therefore serialize through createFrame.
     */
    private val loadFrameTask = object : ThreadUtils.WorkerTask(THREAD_NAME) {

        @Synchronized
        override fun run() {
            frameAsset = settings.frameConfig
            createFrame(frameAsset)
            render()
        }
    }

    override fun glSetup(): Boolean {
        // Loads the frame once the GL setup runs.
        loadFrame()
        return true
    }

    override fun equals(other: Any?): Boolean {
        // Equality depends only on the runtime class, so any two instances of the same class are
        // equal. hashCode matches this.
        return other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()

    override fun isRelativeToCrop(): Boolean =
        true

    override fun onActivated() {
        super.onActivated()
        // Passes true here, whereas the touch handlers pass false.
        showState.zoomToCurrentCrop(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.zoomToCurrentCrop(true)
    }

    /**
     * GL objects are created through the delegate on first access, not at construction.
     */
    private val frameRect: GlRect by PropertyDelegate(::GlRect)
    private val frameTexture: GlImageTexture by PropertyDelegate { GlImageTexture.LINEAR() }
    private val frameDrawProgram: GlProgramFrameOpacity by PropertyDelegate(::GlProgramFrameOpacity)

    companion object {
        const val THREAD_NAME = "FrameLoad"

        // Colors used to dim the area outside the crop rect, while touched and otherwise.
        var selectedColor = 0xCC000000.toInt()
        var unselectedColor = 0xFF000000.toInt()
    }
}
