package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import annotations.ConstantsHolder
import events.SourceAnnotation as OnEvent
import app.layout.recursiveClassArrayLoad
import app.geometry.TransformMatrix as Transformation
import androidx.annotation.Size
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.utils.ThreadUtils
import render.Operation as RoxOperation
import app.sdkcore.DrawableIds
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * Provides the editors UI state
 */
class EditorShowState(
) : ImglyState() {
  //region keys
  @ConstantsHolder
  object Keys {
    /**
     * The simple name of the state class
     */
    const val CLASS_NAME = "EditorShowState"
    /**
     * The key for the preview modes.
     */
    const val CANVAS_MODE = "$CLASS_NAME.CANVAS_MODE"
    /**
     * The key for the canvas transformation.
     */
    const val TRANSFORMATION = "$CLASS_NAME.TRANSFORMATION"
    /**
     * The key for the stage overlap.
     */
    const val STAGE_OVERLAP = "$CLASS_NAME.STAGE_OVERLAP"
    /**
     * The key for the preview editor size.
     */
    const val CHANGE_SIZE = "$CLASS_NAME.CHANGE_SIZE"
    /**
     * The key for the current editor mode.
     */
    const val EDIT_MODE = "$CLASS_NAME.EDIT_MODE"
    /**
     * The key for the current image rect.
     */
    const val IMAGE_RECT = "$CLASS_NAME.IMAGE_RECT"
    /**
     * The key if the editor is ready.
     */
    const val IS_READY = "$CLASS_NAME.IS_READY"
    /**
     * The key if the preview is ready.
     */
    const val PREVIEW_IS_READY = "$CLASS_NAME.PREVIEW_IS_READY"
    /**
     * Invalidate the UI overlay.
     */
    const val UI_OVERLAY_INVALID = "$CLASS_NAME.UI_OVERLAY_INVALID"

    /**
     * The key is triggered when a double tap on a layer was detected.
     */
    const val LAYER_DOUBLE_TAPPED = "$CLASS_NAME.LAYER_DOUBLE_TAPPED"

    /**
     * the key is triggered when a layer event is canceled.
     */
    const val CANCELED_LAYER_EVENT = "$CLASS_NAME.CANCELED_LAYER_EVENT"

    /**
     * the key is triggered when the preview became dirty.
     */
    const val PREVIEW_DIRTY = "$CLASS_NAME.PREVIEW_DIRTY"

    /**
     * the key is triggered when the preview was rendered.
     */
    const val PREVIEW_RENDERED = "$CLASS_NAME.PREVIEW_RENDERED"

    /**
     * A layer touch was started.
     */
    const val LAYER_TOUCH_START = "$CLASS_NAME.LAYER_TOUCH_START"

    /**
     * A layer touch was ended.
     */
    const val LAYER_TOUCH_END = "$CLASS_NAME.LAYER_TOUCH_END"

    /**
     * The key is triggered when the editor is going to shutdown
     */
    const val SHUTDOWN = "$CLASS_NAME.SHUTDOWN"

    /**
     * If the editor is going to pause-run state.
     */
    const val PAUSE = "$CLASS_NAME.PAUSE"

    /**
     * If the editor resumed from an pause-run state.
     */
    const val RESUME = "$CLASS_NAME.RESUME"

    /**
     * Indicates whether transparency is enabled or not.
     */
    const val TRANSPARENCY_STATE = "$CLASS_NAME.TRANSPARENCY_STATE"
  }

  //endregion keys

  companion object {
    /**
     * Default canvas mode
     */
    @JvmField
    var defaultCanvasMode: Int = 15

    /**
     * Canvas mode of a tool that edits the whole image: no layer takes touches.
     */
    const val CANVAS_MODE_EDIT = 0
  }

  //region variables
  private var pngSource: Boolean = false
  private var transparent: Boolean = false
  private var focused: Boolean = false
  private var transformation: Transformation? = null
  var scale: Float = 1f
    private set
  private var animator: ValueAnimator? = null
  private var reverted: Boolean = false
  private var ready: Boolean = false
  private var previewReady: Boolean = false
  private var resumed: Boolean = false
  private var previewPending: Boolean = false
  //endregion variables

  //region defaults
  var canvasMode: Int = defaultCanvasMode
    set(value) {
      // Notifies on every assignment, even when the value is unchanged.
      field = value
      dispatchEvent(Keys.CANVAS_MODE)
    }

  private fun updateTransformation(transformation: Transformation?) {
    this.transformation = transformation
    dispatchEvent(Keys.TRANSFORMATION)
  }

  /**
   * Placeholder is 1x1, so a width of 1 or less means "not loaded yet". On the UI thread the
   * getter returns the placeholder until onLoadStateChanged sets the real size.
   */
  var imageRect: Rect = Rect(0, 0, 1, 1)
    get() {
      // Reads the image size lazily, but never on the UI thread.
      if (field.width() <= 1 && !ThreadUtils.thisIsUiThread()) {
        field = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
      }
      return field
    }
    private set
  val imageRectMulti: MultiRect =
    MultiRect.obtainPermanent(0f, 0f, 1f, 1f)
  val zoom: Float
    get() {
      return transformSettings.zoom
    }

  /**
   * Overlap of the preview canvas
   */
  var stageOverlap: Int = -1
    set(value) {
      field = value
      dispatchEvent(Keys.STAGE_OVERLAP)
    }
  var isTransparent: Boolean
    set(value) {
      // Notifies only on an actual change.
      if (transparent != value) {
        transparent = value
        dispatchEvent(Keys.TRANSPARENCY_STATE)
      }
    }
    get() {
      return transparent
    }
  //endregion

  //region private
  private val sourcePos: FloatArray = floatArrayOf(0f, 0f)
  private val destinationPos: FloatArray = floatArrayOf(0f, 0f)
  private val animatorListener = TransformAnimatorListener()
  private val tempCanvasRect: Rect = Rect()
  //endregion
  val canvasRectRef: Rect = Rect()
  /**
   * Held weakly so this state does not keep the GlGround view alive.
   */
  private var glGroundRef: WeakReference<GlGround> = WeakReference(null)
  val canvasHeight: Int
    get() = canvasRectRef.height()
  val canvasWidth: Int
    get() = canvasRectRef.width()

  var glGround: GlGround?
    get() = glGroundRef.get()
    set(value) {
      glGroundRef = WeakReference(value)
    }

  /**
   * The information about a image that has been loaded
   */
  private val loadState: LoadState by lazy { getStateModel(LoadState::class.java) }

  var isFocused: Boolean
    get() = focused
    set(value) {
      focused = value
    }

  var isResumed: Boolean
    get() = resumed
    set(value) {
      resumed = value
    }

  val isPreviewPending: Boolean
    get() = previewPending

  val isReady: Boolean
    get() = ready

  /**
   * Needs both flags: a preview rendered before markReady still counts as not ready.
   */
  val isPreviewReady: Boolean
    get() = ready && previewReady

  val isReverted: Boolean
    get() = reverted

  val isPngSource: Boolean
    get() = pngSource

  /**
   * True for a PNG source even when the transparency flag is off.
   */
  val hasTransparency: Boolean
    get() = pngSource || transparent

  /**
   * The operation classes loaded for this state.
   */
  val recursiveOperations: Array<Class<out RoxOperation>>
    get() = recursiveClassArrayLoad(DrawableIds.Operations.list, RoxOperation::class.java)

  private val transformSettings: TransformSettings by lazy { getStateModel(TransformSettings::class.java) }

  /**
   * The canvas rect, limited by the stage overlap.
   */
  private val canvasRect: Rect
    get() = fillCanvasRect(tempCanvasRect)

  val canvasTransformation: Transformation
    get() {
      // The field must be assigned before resetTransformation. That call reaches
      // applyTransformation, which only writes into a non-null transformation.
      if (transformation == null) {
        transformation = Transformation.obtainPermanent()
        resetTransformation(transformSettings)
      }
      // Returns a copy, so callers can change it without touching the canvas state.
      return Transformation.obtain(transformation)
    }

  val canvasMultiRect: MultiRect
    get() {
      // The caller owns this matrix; it is recycled in finally even if transformRect throws.
      val canvasMatrix = canvasMatrix
      try {
        val transformSettings = getStateModel(TransformSettings::class.java)
        return transformSettings.transformRect(MultiRect.obtain(), canvasMatrix)
      } finally {
        canvasMatrix.recycle()
      }

    }
  val canvasMatrix: Transformation
    get() {
      if (transformation == null) {
        val permanent = Transformation.obtainPermanent()
        permanent.reset()
        transformation = permanent
        resetTransformation(transformSettings)
      }
      // The canvas transformation is post-concatenated, so it runs after the crop/rotation matrix
      // from TransformSettings.
      return transformSettings.obtainImageTransformation().also {
        it.postConcat(transformation)
      }
    }

  /**
   * The scale of the selected layer, or 1 if no layer is selected.
   */
  val layerScale: Float
    get() {
      val settings = getStateModel(LayerListSettings::class.java).selectedLayer
      return settings?.aspect ?: 1f
    }

  fun setCanvasSize(x: Int, y: Int, width: Int, height: Int): EditorShowState {
    // Width and height become right and bottom: (10, 20, 100, 50) gives Rect(10, 20, 110, 70).
    canvasRectRef.set(x, y, x + width, y + height)
    dispatchEvent(Keys.CHANGE_SIZE)
    return this
  }

  /**
   * Sets the canvas mode to the combination of the given modes.
   */
  fun setCanvasModes(vararg canvasModes: Int) {
    // An empty argument list sets mode 0.
    var canvasMode = 0
    for (canvasMode2 in canvasModes) {
      canvasMode = canvasMode or canvasMode2
    }
    this.canvasMode = canvasMode
  }

  /**
   * Check if one of the canvas modes is present
   *
   * @param checkCanvasMode the canvas mode to check for
   * @return if true a canvas mode is set
   */
  fun isCanvasMode(checkCanvasMode: Int): Boolean {
    // True only when every bit of checkCanvasMode is set; a check value of 0 is always true. With
    // the default 15, checking 5 is true and checking 16 is false.
    return (canvasMode and checkCanvasMode) == checkCanvasMode
  }

  /**
   * Fills the rect with the canvas size, limited by the stage overlap.
   */
  fun fillCanvasRect(rect: Rect): Rect {
    rect.set(canvasRectRef)
    // The default -1 means no limit. The overlap is compared with the absolute bottom before the
    // offset. Canvas (0, 100, 1080, 1900) with overlap 1500 gives (0, 0, 1080, 1400).
    if (stageOverlap > 0) {
      rect.bottom = Math.min(canvasRectRef.bottom, stageOverlap)
    }
    rect.offsetTo(0, 0)
    return rect
  }

  fun fillCanvasRectMulti(rect: MultiRect): MultiRect {
    rect.set(canvasRectRef)
    if (stageOverlap > 0) {
      rect.bottom = min(canvasRectRef.bottom, stageOverlap).toFloat()
    }
    rect.offsetTo(0f, 0f)
    return rect
  }

  fun obtainCanvasRect(): MultiRect {
    return fillCanvasRectMulti(MultiRect.obtain())
  }

  /**
   * Marks the preview as rendered; the first call also marks the preview as ready.
   */
  @WorkerThread
  fun markPreviewRendered() {
    // PREVIEW_IS_READY fires once; PREVIEW_RENDERED fires on every call.
    if (!this.previewReady) {
      this.previewReady = true
      dispatchEvent(Keys.PREVIEW_IS_READY)
    }
    dispatchEvent(Keys.PREVIEW_RENDERED)
  }

  /**
   * This method will be called if the a source is load was call on the LoadModel.
   *
   * @param loadState state with the new source data.
   */
  @OnEvent(value = [Keys.CHANGE_SIZE, "LoadState.SOURCE_INFO"])
  @WorkerThread
  fun onLoadStateChanged(loadState: LoadState) {
    // Runs on both canvas-size and source events and does nothing until both sizes are non-zero,
    // so whichever arrives last triggers the fit.
    if (!loadState.sourceSize.isZero && canvasRectRef.width() > 0 && canvasRectRef.height() > 0) {
      val source: ImageSource? = loadState.imageSource
      pngSource = source != null && source.imageFormat == ImageFileFormat.PNG
      imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
      imageRectMulti.set(imageRect)
      dispatchEvent(Keys.IMAGE_RECT)
      // The zoom is posted to the main thread; the temporary rect is obtained and recycled inside
      // that task.
      ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
          val rect = fillCropRect(MultiRect.obtain())
          zoomToCrop(rect, false)
          rect.recycle()
        }
      })
    }
  }

  /**
   * Delayed 30 ms after the revert event; then refits the crop without animation.
   */
  @OnEvent(value = ["TransformSettings.STATE_REVERTED"], triggerDelay = 30)
  fun onTransformationReverted() {
    ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
      override fun run() {
        val rect = fillCropRect(MultiRect.obtain())
        zoomToCrop(rect, false)
        rect.recycle()
      }
    })
  }

  /**
   * See [EditorShowState.ready]
   */
  fun markReady() {
    ready = true
    dispatchEvent(Keys.IS_READY)
  }

  fun markReverted() {
    reverted = true
  }

  /**
   * Will called if the editor is pause
   */
  fun pause() {
    // Listeners get PAUSE while isResumed is still true.
    dispatchEvent(Keys.PAUSE)
    resumed = false
  }

  /**
   * Will called if the editor is resumed from a paused mode
   */
  fun resume() {
    // Listeners get RESUME while isResumed is still false; focus is always cleared on resume.
    dispatchEvent(Keys.RESUME)
    resumed = true
    focused = false
  }

  fun notifyShutdown() {
    dispatchEvent(Keys.SHUTDOWN)
  }

  /**
   * See [EditorShowState.previewPending]
   */
  fun setPreviewPending(previewPending: Boolean) {
    // Only a change from pending to not pending invalidates the preview. Repeated false calls do
    // nothing.
    if (previewPending) {
      this.previewPending = true
    } else if (this.previewPending) {
      this.previewPending = false
      invalidatePreview()
    }
  }

  fun invalidatePreview() {
    dispatchEvent(Keys.PREVIEW_DIRTY)
  }

  /**
   * Invalidate the UI overlay.
   */
  fun invalidateOverlay() {
    dispatchEvent(Keys.UI_OVERLAY_INVALID)
  }

  /**
   * Cancel the current layer event.
   */
  fun cancelLayerEvent() {
    dispatchEvent(Keys.CANCELED_LAYER_EVENT)
  }

  fun notifyLayerDoubleTapped() {
    dispatchEvent(Keys.LAYER_DOUBLE_TAPPED)
  }

  fun notifyLayerTouchEnd() {
    dispatchEvent(Keys.LAYER_TOUCH_END)
  }

  fun notifyLayerTouchStart() {
    dispatchEvent(Keys.LAYER_TOUCH_START)
  }

  @MainThread
  fun applyTransformation(scale: Float, sourcePos: FloatArray?, destinationPos: FloatArray?) {
    // Stops any running animation so its end callback cannot overwrite this transform.
    animator?.cancel()
    this.scale = scale
    val transformation = transformation
    // With no transformation yet, only the scale is stored, but the change is still notified.
    if (transformation != null) {
      transformation.setScaleRotatePoly(scale, 0f, false, sourcePos, destinationPos)
    }
    dispatchEvent(Keys.TRANSFORMATION)
  }

  /**
   * Animates the transformation to the given scale and position.
   */
  @MainThread
  fun animateTransformation(
    startDelay: Int,
    duration: Int,
    scale: Float,
    @Size(2) sourcePos: FloatArray,
    @Size(2) destinationPos: FloatArray
  ) {
    // cancel() runs onAnimationCancel, which sets canceled to true. The flag is reset below so the
    // new run can apply its end state.
    animator?.cancel()
    val start = Transformation.obtain(transformation)
    val end = Transformation.obtain()
    end.setScaleRotatePoly(scale, 0f, false, sourcePos, destinationPos)
    val currentAnimator = animator
    // The animator and listener are created once; later calls only replace the start and end
    // values.
    if (currentAnimator == null) {
      val newAnimator = ValueAnimator.ofObject(Transformation.EVALUATOR, start, end)
      newAnimator.addUpdateListener { animation ->
        updateTransformation(animation.animatedValue as Transformation)
      }
      newAnimator.addListener(animatorListener)
      animator = newAnimator
    } else {
      currentAnimator.setObjectValues(start, end)
    }
    animatorListener.canceled = false
    animatorListener.scale = scale
    // The values are copied because callers such as zoomToRect pass shared arrays that are
    // overwritten on the next call.
    sourcePos.copyInto(animatorListener.sourcePos)
    destinationPos.copyInto(animatorListener.destinationPos)
    animator?.let {
      it.startDelay = startDelay.toLong()
      it.duration = duration.toLong()
      it.start()
    }
  }

  /**
   * Fits the crop rect into the canvas rect, animated or at once.
   */
  @MainThread
  fun zoomToRect(cropRect: MultiRect, scaleFactor: Float, animate: Boolean) {
    val rect = canvasRect
    // Canvas 1000x800 with crop 500x200 and scaleFactor 1 gives min(2.0, 4.0) = 2.0. The lower
    // bound keeps the scale at least 0.0001, for example when the canvas rect is empty.
    val scale = min(
      rect.width() / (cropRect.width() * scaleFactor),
      rect.height() / (cropRect.height() * scaleFactor)
    ).coerceAtLeast(0.0001f)
    // Maps the crop center onto the canvas center.
    sourcePos[0] = cropRect.centerX()
    sourcePos[1] = cropRect.centerY()
    destinationPos[0] = rect.centerX().toFloat()
    destinationPos[1] = rect.centerY().toFloat()
    if (animate) {
      // Waits 200 ms, then animates for 500 ms.
      animateTransformation(200, 500, scale, sourcePos, destinationPos)
    } else {
      applyTransformation(scale, sourcePos, destinationPos)
    }
  }

  @MainThread
  fun zoomToCrop(cropRect: MultiRect, animate: Boolean) {
    zoomToRect(cropRect, layerScale, animate)
  }

  @MainThread
  fun zoomToCurrentCrop(animate: Boolean) {
    val settings = transformSettings
    // The rect is obtained here and recycled after use.
    val rect = settings.getCropRect(MultiRect.obtain())
    zoomToRect(rect, layerScale, animate)
    rect.recycle()
  }

  @OnEvent(value = ["TransformSettings.ROTATION", "TransformSettings.HORIZONTAL_FLIP"])
  @MainThread
  fun resetTransformation(settings: TransformSettings?) {
    // settings must not be null. Also runs on rotation and flip events, refitting at once without
    // animation.
    val rect = settings!!.obtainCropRect()
    zoomToRect(rect, layerScale, false)
    rect.recycle()
  }

  fun fillCropRect(dest: MultiRect?): MultiRect {
    val settings = getStateModel(TransformSettings::class.java)
    // dest must not be null; the crop rect is written into it and returned.
    return settings.getCropRect(dest!!)
  }

  fun getTransformedRect(transformation: Transformation?, dest: MultiRect?): MultiRect {
    val settings = getStateModel(TransformSettings::class.java)
    // Both arguments must not be null.
    return settings.transformRect(dest!!, transformation!!)
  }

  fun describeContents(): Int {
    return 0
  }

  /**
   * Applies the exact target when an animation finishes, unless it was cancelled.
   */
  inner class TransformAnimatorListener : Animator.AnimatorListener {
    var canceled: Boolean = false
    var scale: Float = 0f
    @Size(2)
    var sourcePos: FloatArray
    @Size(2)
    var destinationPos: FloatArray
    override fun onAnimationRepeat(animator: Animator) {

    }

    init {
      this.sourcePos = floatArrayOf(0.0f, 0.0f)
      this.destinationPos = floatArrayOf(0.0f, 0.0f)
    }

    override fun onAnimationStart(animator: Animator) {
      this.canceled = false
    }

    override fun onAnimationEnd(animator: Animator) {
      if (!this.canceled) {
        // This also updates scale. A cancelled animation skips this step, so the interrupted
        // target is never applied.
        applyTransformation(this.scale, this.sourcePos, this.destinationPos)
      }
    }

    override fun onAnimationCancel(animator: Animator) {
      this.canceled = true
    }
  }

  
}
