/*
 * Draws the overlay image of OverlaySettings over the main texture with OpenGL, applying the
 * configured intensity and blend mode. renderOverlay takes the visible region, fits the overlay's
 * texture size over it with TextureFitter, makes sure a bitmap is in overlayTexture, then clips
 * with the scissor and draws one quad through ProgramLayerDraw. The overlayReady flag is shared by
 * loadOverlayBitmap, glSetup and onOverlayReset: once it is set, export renders reuse the texture,
 * and clearing it forces a reload. Preview renders ignore the flag and reload the bitmap each
 * time.
 */
package app.overlay

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import androidx.annotation.CheckResult
import androidx.annotation.MainThread
import androidx.annotation.AnyThread
import app.geometry.RecyclerScope as GeometryRecorder
import app.layout.Bitmaps
import app.layout.TouchGesture
import events.SourceAnnotation
import gl.quad.GlScissor as ClearScissor
import gl.quad.GlRect as LayerRect
import layers.AbstractLayer
import gl.quad.GlResource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import programs.ProgramLayerDraw
import render.surface.BaseLayer
import render.surface.GlImageTexture as MaskTexture
import request.RenderRequest

@SuppressLint("ViewConstructor")
open class OverlayLayer constructor(stateHandler: StateHandler, settings: OverlaySettings) : AbstractLayer(stateHandler) {

  private val overlaySettings = settings

  /**
   * Looked up on first use, so the state model is only fetched once the layer renders.
   */
  private val transformSettings: TransformSettings by lazy {
    this.stateHandler.getStateModel(TransformSettings::class.java)
  }

  private val scissor by GlResource.Delegate { ClearScissor() }

  private val layerRect by GlResource.Delegate { LayerRect() }

  private val overlayTexture by GlResource.Delegate { MaskTexture.LINEAR() }

  private val programLayerDraw by GlResource.Delegate { ProgramLayerDraw() }

  @CheckResult
  private fun loadOverlayBitmap(request: RenderRequest, contextRect: MultiRect) {
    val overlayAsset = overlaySettings.overlayAsset

    // With OverlayAsset.DEFAULT nothing is loaded and overlayReady keeps its value.
    if (overlayAsset != OverlayAsset.DEFAULT) {
      val bitmap: Bitmap
      val overlaySource = overlayAsset.imageSource!!

      // Export decodes the whole image at the request size. Preview decodes only the part of
      // contextRect inside the request region, falling back to a placeholder bitmap when null.
      if (!request.isPreviewMode) {
        bitmap = overlaySource.getBitmap(request.width, request.height, false) ?: Bitmaps.NOTHING_BITMAP
      } else {
        bitmap = overlaySource.getBitmap(contextRect, request.region) ?: Bitmaps.placeholder()
      }

      overlayTexture.setBitmap(bitmap)
      // Only an export load counts as ready, because a preview bitmap covers just one region.
      overlayReady = !request.isPreviewMode
      render()
    }
  }

  override fun glSetup(): Boolean {
    super.glSetup()
    // A fresh GL setup leaves the texture without the bitmap, so the next export render must load
    // it again.
    overlayReady = false
    return true
  }

  @CheckResult
  override fun renderOverlay(request: RenderRequest, mainTexture: BaseLayer?) {
    // Released at the end of renderOverlay, also when no overlay asset is set.
    val geometryRecorder = GeometryRecorder.obtain()
    val overlayAsset = overlaySettings.overlayAsset

    if (OverlayAsset.DEFAULT != overlayAsset) {
      // The image area visible under the request's transformation; the overlay is clipped to it.
      val displayRect = transformSettings.obtainVisibleRegion(request.transformation)
      geometryRecorder.recordedRects().record(displayRect)
      geometryRecorder.addRect(displayRect)

      var cropRect: MultiRect
      val overlaySource = overlayAsset.imageSource!!
      val textureSize = overlaySource.size

      // Scale the overlayRect until width or height fits in the displayRect
      cropRect = TextureFitter.fit(displayRect, textureSize.width, textureSize.height)

      geometryRecorder.recordedRects().record(cropRect)
      geometryRecorder.addRect(cropRect)

      // The part of the output this request renders, used as the origin for the scissor and the
      // quad.
      val cropOffset = request.region

      if (!request.isPreviewMode) {
        if (!overlayReady) {
          // No bitmap is set to the texture, lets set a bitmap
          loadOverlayBitmap(request, cropRect)
        }
      } else {
        loadOverlayBitmap(request, cropRect)

        // the bitmap was loaded for the crop region, so it is drawn there
        cropRect = cropOffset
      }

      // The fitted rect can extend past displayRect on one axis; the scissor cuts that excess off.
      scissor.set(displayRect, cropOffset)
      scissor.enable()

      layerRect.setShape(cropRect, relativeTo = cropOffset)
      layerRect.setShape(cropRect, relativeTo = cropOffset)

      programLayerDraw.also { draw ->
        layerRect.enable(draw)

        draw.setTexture(overlayTexture)
        draw.setIntensity(overlaySettings.intensity)
        draw.setBlendMode(overlaySettings.blendMode)
        draw.setLayer(mainTexture)

        layerRect.draw()
        layerRect.disable()
      }
      scissor.disable()
      scissor.disable()
    }

    geometryRecorder.release()
  }

  /**
   * True once an export bitmap is in overlayTexture.
   */
  private var overlayReady = false

  @SourceAnnotation(
    "OverlaySettings.STATE_REVERTED",
    "OverlaySettings.BACKDROP",
    "EditorSaveState.EXPORT_DONE",
  )
  @Suppress("unused")
  fun onOverlayReset() {
    // Makes the next export render decode the bitmap again.
    overlayReady = false
    render()
  }

  @SourceAnnotation(
    "OverlaySettings.INTENSITY",
    "OverlaySettings.BLEND_MODE",
  )
  @Suppress("unused")
  fun onOverlayChanged() {
    render()
  }

  override fun setImageRect(rect: Rect) {}

  override fun isRelativeToCrop(): Boolean = false
  override fun doRespondOnClick(event: TouchGesture): Boolean = false


  companion object TextureFitter {

    /**
     * Fits an image texture to scale into another rect while keeping the aspect ratio.
     *
     * @param contextRect   the export rect where the texture map or resize
     * @param textureWidth  width of the texture
     * @param textureHeight the height of the texture
     * @return the rect where the imageTexture should rendered into
     */
    @AnyThread
    fun fit(contextRect: MultiRect, textureWidth: Int, textureHeight: Int): MultiRect {
      val overlayRect = MultiRect.obtain()
      val scale: Float

      // When the texture's aspect is below the context's, the result width equals the context
      // width; otherwise the height matches. Example: a 100x400 texture into a 200-wide context
      // gives scale 100/200 = 0.5 and a 200x800 rect.
      if (textureWidth.toFloat() / textureHeight < contextRect.getAspect()) {
        scale = textureWidth / contextRect.width()
      } else {
        scale = textureHeight / contextRect.height()
      }

      // Anchored at the context's top-left corner rather than centered, so any overflow lies to
      // the right or bottom.
      overlayRect.setTop(contextRect.getTop())
      overlayRect.setLeft(contextRect.getLeft())

      overlayRect.setRight(contextRect.getLeft() + textureWidth / scale)
      overlayRect.setBottom(contextRect.getTop() + textureHeight / scale)

      return overlayRect
    }
  }

  init {
    // The layer draws nothing on the UI canvas; all its output goes through GL.
    willDrawUi = false
  }

  @MainThread
  override fun onMotionEvent(event: TouchGesture) = Unit

  @CheckResult
  override fun onDrawUI(canvas: Canvas) {}

  /**
   * Any asset other than DEFAULT counts as an overlay.
   */
  override fun hasOverlayAsset(): Boolean = OverlayAsset.DEFAULT != overlaySettings.overlayAsset
}
