/*
 * Draws the editor preview on a GL surface view. State callbacks and operation-chain changes call
 * render(), and on the GL thread drawFrameContent resets GL state before renderFrame runs the
 * OperationChain that setupGl built. Touches are mapped through the inverse of
 * uiSafeTransformation into canvas coordinates. They then go to one of four handlers: layer
 * selection, the current layer, a temporarily dragged layer, or a pan and pinch that updates
 * userZoom and the offsets. uiSafeTransformation is written on the main thread and copied into
 * glSafeTransformation at the start of every GL frame. requestBitmap blocks its caller on the
 * companion flags until renderFrame fills exportBitmap.
 */
package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import events.SourceAnnotation
import app.geometry.RectUtils
import app.geometry.TransformMatrix
import gl.Quad
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.layer.base.LayerBase
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView
import render.OperationChain
import render.Operation as RoxOperation
import app.sdkcore.DrawableIds
import render.surface.GlFrameBufferTexture as GlTexture
import ui.UiLayer
import app.layout.Easing
import app.layout.TouchGesture
import app.layout.recursiveClassArrayLoad

/**
 * Implements ChainListener so that the OperationChain created in setupGl can request frames
 * through onChainChanged and onPreviewInvalid.
 */
open class GlGround @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ImgLyUISurfaceView(context, attrs, defStyleAttr), OperationChain.ChainListener {
  /**
   * Bitmap export state shared with the GL thread and the maximum zoom factor.
   */
  companion object {
    /** Set while a bitmap export is pending. */
    @Volatile
    private var exportPending: Boolean = false

    /** Whether the exported bitmap is cropped to the image area. */
    @Volatile
    private var exportCropToFit: Boolean = false

    /** The bitmap rendered for a pending export. */
    @Volatile
    private var exportBitmap: Bitmap? = null

    /** Upper limit of the user zoom. */
    var maxZoom = 30f
  }

  /**
   * Created by setupGl once the stage and canvas rect have a size, and released and set to null on
   * detach. While it is null, renders and exports skip the chain through the safe calls.
   */
  internal var roxOperator: OperationChain? = null

  /**
   * Set by allowBackgroundRender(). renderFrame clears it as soon as the save state is no longer
   * exporting. While it is set, frames call render(false) and skip the preview marking and the
   * export step.
   */
  private var backgroundRender = false

  override val allowBackgroundRender: Boolean
    get() = backgroundRender

  /**
   * Four components passed in order to Quad.setColor each frame. They default to opaque black and
   * are replaced from LayerListSettings on attach and on color changes.
   */
  private var backgroundColorRgba = floatArrayOf(0f, 0f, 0f, 1f)

  /**
   * Float.MIN_VALUE marks the ratio as not yet taken, and onSizeChanged replaces it only on the
   * first size.
   */
  private var initialAspectRatio = java.lang.Float.MIN_VALUE

  /**
   * The layer being dragged without selection. It is kept across move events so the drag stays on
   * the same layer, and it is cleared on action up. While it is non-null, two-finger canvas
   * transforms are blocked.
   */
  var currentTempMovableLayer: AbsLayerSettings? = null

  private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

  private val layerListSettings: LayerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

  /**
   * Requests a non-forced frame. The state callbacks in this class that need a redraw go through
   * here, so the gate in requestRender applies to all of them.
   */
  @AnyThread
  open fun render() {
    requestRender(false)
  }

  @SourceAnnotation("EditorShowState.TRANSFORMATION", "EditorShowState.PREVIEW_DIRTY", "LayerListSettings.LAYER_LIST", "LayerListSettings.PREVIEW_DIRTY", "TransformSettings.CROP_RECT_TRANSLATE")
  @AnyThread
  open fun onPreviewChanged() {
    render()
  }

  open fun allowBackgroundRender() {
    backgroundRender = true
    // The export runs in the frames of this view: the first one starts it.
    render()
  }

  private val canvasSettings: CanvasSettings by lazy { stateHandler.getStateModel(CanvasSettings::class.java) }

  /**
   * Fills the view with the layer-list background color only until the preview is ready. UiLayers
   * whose willDrawUi is true then draw their overlay in list order.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (!showState.isPreviewReady) {
      val color = stateHandler.getStateModel(LayerListSettings::class.java).backgroundColorArgb
      canvas.drawColor(color)
    }
    val layerList = layerListSettings
    // lockLayers is always paired with unlockLayers in a finally block, so the list is unlocked even
    // if a layer callback throws.
    layerList.lockLayers()
    try {
      for (layerState in layerList.layerList) {
        val uiLayer = layerState.layer as? UiLayer
        if (uiLayer != null && uiLayer.willDrawUi) {
          uiLayer.onDrawUI(canvas)
        }
      }
    } finally {
      layerList.unlockLayers()
    }
  }

  /**
   * Zoom and pan values captured at the start of a pinch or pan. Later move events compute
   * absolute values from these and the gesture difference.
   */
  private var startZoom = 0f
  private var startOffsetX = 0f
  private var startOffsetY = 0f

  /**
   * userZoom multiplies the crop's fit scale and stays within 1..maxZoom. offsetX and offsetY
   * shift the crop center away from the stage center.
   */
  private var userZoom = 1f
  private var offsetX = 0f
  private var offsetY = 0f

  /**
   * Records which gesture kind owns the current touch. While one is active, events that meet
   * neither condition only reach the action-up reset.
   */
  private var selectGestureActive: Boolean = false
  private var transformGestureActive: Boolean = false

  /**
   * True once any layer received onMotionEvent in the current touch, so that cancelLayerEvent is
   * sent when handling moves elsewhere.
   */
  private var layerReceivedMotion = false

  /**
   * Handles a touch event that is already mapped into the canvas coordinates.
   */
  @MainThread
  open fun onCanvasTouchEvent(event: TouchGesture): Boolean {
    // A one-finger touch in canvas mode 1 counts as a select gesture unless sprites move without
    // selection. Such a gesture falls through to the pan branch below, not to layer motion.
    val selectCondition = !canvasSettings.moveSpritesWithoutSelection && showState.isCanvasMode(1) && event.pointerCount == 1

    // Two fingers in canvas mode 2 transform the canvas, but not while a layer is being dragged.
    val transformCondition = currentTempMovableLayer == null && showState.isCanvasMode(2) && event.pointerCount == 2

    val selectLayerCondition = showState.isCanvasMode(4) && event.isTap()

    val showLayerCondition = showState.isCanvasMode(8) && event.isDoubleTapPending()

    // An event is evaluated when no gesture is active, or when it meets a select or transform
    // condition itself, which then overwrites both flags.
    if (!(transformGestureActive || selectGestureActive) || transformCondition || selectCondition) {
      selectGestureActive = selectCondition
      transformGestureActive = transformCondition

      // Branches are tried in order: a pending double tap in mode 8 beats a tap in mode 4, and
      // both beat layer motion and the canvas transform.
      when {
        showLayerCondition -> showState.notifyLayerDoubleTapped()
        selectLayerCondition -> {
          // layerReceivedMotion marks that a layer received motion events; cancelLayerEvent is called
          // once when handling switches away from that layer.
          if (layerReceivedMotion) {
            layerReceivedMotion = false
            showState.cancelLayerEvent()
          }

          val layerList = layerListSettings
          layerList.lockLayers()
          val result = try {
            // lastOrNull returns the last matching entry, so the layer latest in the list wins
            // when several respond to the tap.
            layerList.layerList.lastOrNull {
              it.layer.isSelectable() && it.layer.doRespondOnClick(event)
            }
          } finally {
            layerList.unlockLayers()
          }
          // result is null when no layer responds, and that null is passed to selectLayer as is.
          layerList.selectLayer(result)
        }
        // Layer-motion branch, taken when neither a select nor a transform condition holds.
        !selectCondition && !transformCondition -> {
          if (event.isDirty()) {
            showState.notifyLayerTouchStart()
          }

          var alreadyDone = false
          // Settings layer has priority
          val currentLayer = layerListSettings.currentLayer?.layer
          if (currentLayer != null) {
            layerReceivedMotion = true
            currentLayer.onMotionEvent(event)
            alreadyDone = true
          }

          if (canvasSettings.moveSpritesWithoutSelection) {
            // Without a current layer, a new layer to drag is looked up only on a dirty event.
            // Later events reuse currentTempMovableLayer.
            if (!alreadyDone && (event.isDirty() || currentTempMovableLayer != null)) {

              val movingLayer = currentTempMovableLayer ?: findTouchedLayer(event)

              if (movingLayer != null) {
                currentTempMovableLayer = movingLayer
                // setActive(true) and setActive(false) bracket the motion event on the moved layer.
                movingLayer.setActive(true)
                layerReceivedMotion = true
                movingLayer.layer.onMotionEvent(event)
                movingLayer.setActive(false)
              }
            }
          }

          if (event.isActionUp()) {
            if(currentTempMovableLayer != null) {
              // Only a finished drag of a temporary movable layer saves a history level for
              // LayerListSettings.
              stateHandler.getStateModel(HistoryState::class.java).saveLevel(0, LayerListSettings::class.java)
            }
            // Touch ended
            currentTempMovableLayer = null
            showState.notifyLayerTouchEnd()
          }
        }
        else -> {
          // Pan and pinch branch, used for both the one-finger select condition and the two-finger
          // transform condition. Any layer motion in progress is cancelled first.
          if (layerReceivedMotion) {
            layerReceivedMotion = false
            showState.cancelLayerEvent()
          }

          if (event.isDirty()) {
            // Take the current values as the new start values.
            startOffsetX = offsetX
            startOffsetY = offsetY
            startZoom = userZoom
          } else {
            val windowTransform = event.obtainDiff()

            // The parent gesture's difference is applied to the start values, so scale and
            // movement are relative to the dirty event that captured those values.
            val pinchDiff = event.parent.obtainDiff()

            val stageRect = showState.fillCanvasRectMulti(MultiRect.obtain())
            val cropRect = transformSettings.obtainCropRect()

            // The user zoom stays between 1 and maxZoom and is multiplied by the fit scale of the crop
            // in the stage.
            userZoom = Easing.clamp(startZoom * pinchDiff.scale, 1f, maxZoom)
            // Fit scale of the crop in the stage, floored at 0.001. Example: stage 1000x800 and
            // crop 2000x1000 give min(0.5, 0.8) = 0.5, and with userZoom 2, realScaleFactor is
            // 1.0.
            val minScale = max(0.001F, min(stageRect.width() / cropRect.width(), stageRect.height() / cropRect.height()))
            val realScaleFactor = userZoom * minScale

            // Calculate max move boundaries
            val maxWidth = ((cropRect.width() * realScaleFactor - stageRect.width()) / 2f).coerceAtLeast(0f)
            val maxHeight = ((cropRect.height() * realScaleFactor - stageRect.height()) / 2f).coerceAtLeast(0f)

            // Calculate the final transformation offset
            offsetX = Easing.clamp(startOffsetX - pinchDiff.xDiff, -maxWidth, maxWidth)
            offsetY = Easing.clamp(startOffsetY - pinchDiff.yDiff, -maxHeight, maxHeight)

            cropCenter[0] = cropRect.centerX()
            cropCenter[1] = cropRect.centerY()

            cropCenterOnStage[0] = stageRect.centerX() - offsetX
            cropCenterOnStage[1] = stageRect.centerY() - offsetY

            // Apply the new transformation
            showState.applyTransformation(realScaleFactor, cropCenter, cropCenterOnStage)
            // These pooled objects are recycled after use, so no reference to them may outlive
            // this block.
            windowTransform.recycle()
            cropRect.recycle()
            stageRect.recycle()
          }
        }
      }
      // Action up ends whichever gesture was active, so the next touch is evaluated fresh.
      if (event.isActionUp()) {
        layerReceivedMotion = false
        selectGestureActive = false
        transformGestureActive = false
      }
    } else if (event.isActionUp()) {
      if (layerReceivedMotion) {
        layerReceivedMotion = false
        showState.cancelLayerEvent()
      }
      showState.notifyLayerTouchEnd()
      selectGestureActive = false
      transformGestureActive = false
    }
    // The event is always consumed.
    return true
  }

  @SourceAnnotation("EditorShowState.STAGE_OVERLAP")
  @MainThread
  fun onStageOverlap() {
    // Only a show state zoom below 1.01 triggers zoomToCurrentCrop(true); the 0.01 margin absorbs
    // float rounding around 1.
    if (showState.zoom < 1.01f) {
      showState.zoomToCurrentCrop(true)
    }
  }

  /**
   * The view bounds at the origin, set in onSizeChanged. setupGl and renderToBitmap read its size.
   */
  var stage = Rect()

  @WorkerThread
  override fun setupGl(): Boolean {
    // Returns false without building a chain until the stage has a size and the canvas rect is
    // wider than 1. The chain takes the preview operations from showState and the export
    // operations from DrawableIds.Operations.list.
    if (stage.width() > 0 && stage.height() > 0 && showState.canvasRectRef.width() > 1) {
      val operator = OperationChain(stateHandler, false)
      with(showState) {
        operator.setOperations(*recursiveOperations)
      }
      operator.setForExportVarargs(*recursiveClassArrayLoad(DrawableIds.Operations.list, RoxOperation::class))
      operator.listener = this

      roxOperator = operator
      return true
    }
    return false
  }

  /** An operation of the chain changed: render a new frame. */
  @AnyThread
  override fun onChainChanged() {
    render()
  }

  @AnyThread
  override fun onPreviewInvalid() {
    render()
  }

  @AnyThread
  override fun requestRender(force: Boolean) {
    // Renders are forwarded only when canDraw() is true or the save state is exporting.
    if (canDraw() || editorSaveState.isExporting) {
      super.requestRender(force)
    }
  }

  @SourceAnnotation("EditorShowState.TRANSFORMATION")
  @MainThread
  open fun onTransformationChanged(showState: EditorShowState) {
    val matrix = showState.canvasTransformation
    // The obtained matrix is copied and then recycled, and the GL thread only reads the copy that
    // renderFrame makes.
    uiSafeTransformation.set(matrix)
    matrix.recycle()
    render()
  }

  @SourceAnnotation("EditorShowState.PREVIEW_IS_READY")
  @MainThread
  fun onPreviewReady() {
    invalidate()
  }

  /**
   * Written on the main thread from showState.canvasTransformation, and read by onTouchEvent for
   * the inverse mapping.
   */
  var uiSafeTransformation: TransformMatrix = TransformMatrix.permanent()

  /**
   * Receives a copy of uiSafeTransformation at the start of each renderFrame, so the GL thread
   * works from its own value during the frame.
   */
  var glSafeTransformation: TransformMatrix = TransformMatrix.permanent()

  /**
   * Scratch arrays reused on every pan or pinch move to pass centers to applyTransformation.
   */
  private val cropCenter = FloatArray(2)
  private val cropCenterOnStage = FloatArray(2)

  override fun onAttachedToStateHandler(stateHandler: StateHandler) {
    super.onAttachedToStateHandler(stateHandler)

    // Order on attach: register with showState, copy the transformation, read the background
    // color, attach every layer, size them, then render.
    showState.glGround = this

    // Refresh transformation
    val matrix = showState.canvasTransformation
    uiSafeTransformation.set(matrix)
    matrix.recycle()

    backgroundColorRgba = stateHandler.getStateModel(LayerListSettings::class.java).backgroundColor

    val layerList = layerListSettings
    layerList.lockLayers()
    try {
      layerList.layerList.forEach { it.layer.onAttached() }
    } finally {
      layerList.unlockLayers()
    }

    // Update Layout
    updateLayerSizes()

    render()
  }

  override fun onDetachedFromStateHandler(stateHandler: StateHandler) {
    super.onDetachedFromStateHandler(stateHandler)

    val layerList = layerListSettings
    layerList.lockLayers()
    try {
      // Layers get onDetached before the chain is released. roxOperator is then cleared so that
      // later frames skip it.
      layerList.layerList.forEach { it.layer.onDetached() }
    } finally {
      layerList.unlockLayers()
    }

    roxOperator?.onRelease()
    roxOperator = null
    showState.glGround = null
  }

  @SourceAnnotation("LayerListSettings.BACKGROUND_COLOR")
  fun onBackgroundColorChanged(layerListSettings: LayerListSettings) {
    backgroundColorRgba = layerListSettings.backgroundColor
    render()
  }

  @SourceAnnotation("LoadState.SOURCE_INFO")
  fun onSourceInfoChanged(loadState: LoadState) {
    // The frame rate stays unchanged when there is no video source or its format info lacks a
    // frame rate.
    val frameRate = loadState.videoSource?.fetchFormatInfo()?.frameRate?.toFloat()
    if (frameRate != null) {
      setFrameRate(frameRate)
    }
  }

  @SourceAnnotation("EditorShowState.PAUSE", doInitCall = false, ignoreReverts = true)
  fun onShowStatePause() {
    pauseRendering()
  }

  @SourceAnnotation("EditorShowState.RESUME", doInitCall = false, ignoreReverts = true)
  fun onShowStateResume() {
    resumeRendering()
  }

  /**
   * Passes the stage size to every layer that reports being attached.
   */
  @SourceAnnotation("LayerListSettings.LAYER_LIST")
  fun updateLayerSizes() {
    // Does nothing while canDraw() is false. Unlike onSizeChanged, it sizes only LayerBase layers
    // that report being attached.
    if (!canDraw()) {
      return
    }
    val layerList = layerListSettings
    layerList.lockLayers()
    try {
      for (item in layerList.layerList) {
        val layer = item.layer
        if ((layer as? LayerBase)?.isAttached == true) {
          layer.onSizeChanged(stage.width(), stage.height())
        }
      }
    } finally {
      layerList.unlockLayers()
    }
  }

  @WorkerThread
  override fun drawFrameContent() {
    // Blending, dithering, culling, sample coverage and polygon offset are disabled on every frame
    // before the background color is set and the chain renders.
    GLES20.glDisable(GLES20.GL_BLEND)
    GLES20.glDisable(GLES20.GL_DITHER)
    GLES20.glDisable(GLES20.GL_CULL_FACE)
    GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
    GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)
    GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)

    val color = backgroundColorRgba
    Quad.setColor(color[0], color[1], color[2], color[3])
    renderFrame()
  }

  /**
   * Renders the frame and fills a pending export request.
   */
  @WorkerThread
  open fun renderFrame() {
    // renderToBitmap also reads this snapshot to find the image rectangle.
    glSafeTransformation.set(uiSafeTransformation)
    // Background rendering is kept only while the save state is exporting; otherwise
    // backgroundRender is reset and the normal preview path runs.
    if (backgroundRender && !editorSaveState.isExporting) {
      backgroundRender = false
    }

    if (backgroundRender) {
      roxOperator?.render(false)
    } else {
      // Preview path. Only here is a pending export filled, so an export request waits while
      // background rendering lasts.
      roxOperator?.render(true)
      showState.markPreviewRendered()
      if (exportPending) {
        exportBitmap = renderToBitmap()
      }
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The aspect ratio is only taken from the first size


    initialAspectRatio = if (initialAspectRatio == java.lang.Float.MIN_VALUE) {
      // Example: a first size of 1080x1920 stores 1080 / 1920 = 0.5625, and later sizes keep it.
      w / h.toFloat()
    } else {
      initialAspectRatio
    }

    // Every layer gets the new size here, whether or not it reports being attached.
    stage.set(0, 0, w, h)

    val layerList = layerListSettings
    layerList.lockLayers()
    try {
      for (layerState in layerList.layerList) {
        val layer = layerState.layer
        layer.onSizeChanged(stage.width(), stage.height())
      }
    } finally {
      layerList.unlockLayers()
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @MainThread
  override fun onTouchEvent(event: MotionEvent): Boolean {

    // Move the touch position into the coordinate system of canvas
    val inverse = uiSafeTransformation.getInverse()
    val touchGesture = TouchGesture.obtainWithMatrix(event, inverse)
    inverse.recycle()

    try {
      return onCanvasTouchEvent(touchGesture)
    } finally {
      touchGesture.recycle()
    }
  }

  /**
   * Requests a bitmap from the GL thread and waits until it has been rendered.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  @WorkerThread
  @Synchronized
  open fun requestBitmap(cropToFit: Boolean): Bitmap {
    // @Synchronized admits one caller at a time, which then spins with 1 ms sleeps until any
    // earlier export has cleared. Interrupts are printed and the wait goes on.
    while (exportPending) {
      try {
        Thread.sleep(1)
      } catch (e: InterruptedException) {
        e.printStackTrace()
      }
    }
    exportBitmap = null
    exportPending = true
    exportCropToFit = cropToFit
    // Requests a frame; the GL thread runs renderFrame, which stores the rendered bitmap in
    // exportBitmap while exportPending is set.
    render()
    while (exportBitmap == null) {
      try {
        Thread.sleep(1)
      } catch (e: InterruptedException) {
        e.printStackTrace()
      }
    }
    // Hands back a mutable ARGB_8888 copy. It then clears exportBitmap and exportPending so that
    // the next request can start.
    val retValue = exportBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
    exportBitmap = null
    exportPending = false
    return retValue
  }

  /**
   * Renders the current frame into an offscreen texture and reads it back.
   */
  @WorkerThread
  open fun renderToBitmap(): Bitmap {
    val tex = GlTexture()
    tex.setFilter(GLES20.GL_LINEAR)
    // The texture is sized to the whole view. Render errors are printed, and recording is still
    // stopped in finally.
    tex.changeSize(width, height)
    try {
      tex.startRecording(true, 0)
      roxOperator?.render(true)
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      tex.stopRecording()
    }

    val multiRect = MultiRect.obtain()
    val imageRect = showState.getTransformedRect(glSafeTransformation, multiRect).roundOutToRect()
    val rectLeft = imageRect.left
    // Flips the top edge for the GL bottom-left origin. Example: a stage 800 high and an image
    // bottom at 700 give a region top of 100. roundOutToRect widens the rectangle to whole pixels.
    val rectTop = stage.height() - imageRect.bottom
    val rectWidth = imageRect.width()
    val rectHeight = imageRect.height()
    RectUtils.recycleMultiRect(multiRect)
    RectUtils.recycleRect(imageRect)
    try {
      return when {
        // The image area is cut out only when exportCropToFit was requested; otherwise the full
        // view is returned. The texture is released in either case.
        exportCropToFit -> tex.toBitmapRegion(rectLeft, rectTop, rectWidth, rectHeight)
        else -> tex.toBitmap()
      }
    } finally {
      tex.releaseGlContext()
    }
  }

  /**
   * Returns the topmost selectable layer that responds to the touch.
   */
  fun findTouchedLayer(event: TouchGesture): AbsLayerSettings? {
    val layerList = layerListSettings

    layerList.lockLayers()
    try {
      return layerList.layerList.lastOrNull {
        it.layer.isSelectable() && it.layer.doRespondOnClick(event)
      }
    } finally {
      layerList.unlockLayers()
    }
  }

  /**
   * All instances of the same class compare equal and share one hash code.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && javaClass == other.javaClass
  }

  override fun hashCode(): Int {
    return javaClass.hashCode()
  }

  @SourceAnnotation("EditorShowState.UI_OVERLAY_INVALID")
  @MainThread
  override fun invalidate() {
    super.invalidate()
  }

  @Deprecated("Use render() instead", ReplaceWith("render()", "ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView"))
  override fun postInvalidate() {
    super.postInvalidate()
  }

  init {
    // Every instance takes the canvas id from DrawableIds.Ids.canvas.
    id = DrawableIds.Ids.canvas
  }

}
