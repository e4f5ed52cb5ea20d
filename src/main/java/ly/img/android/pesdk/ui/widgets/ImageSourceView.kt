/*
 * Shows an image that is set as a bitmap, drawable, resource id or ImageSource, and decodes
 * sources that need it on a worker thread. Each request becomes an ImageContent. setContent shows
 * plain content at once, but stores a decodable source in content for SourceLoader. SourceLoader
 * claims it on the main thread, decodes it at the resolved size and hands back a copy with the
 * same id. setContentFromWorker shows that copy only if content still has that id, so a newer
 * request wins. While the view is attached, a provider update invalidates the shown source and
 * reloads it.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import app.binding.RoundRobinCounter

import androidx.annotation.CheckResult
import androidx.annotation.MainThread

import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

import app.layout.Bitmaps
import app.sdkcore.SdkContext
import app.sdkcore.ProductType

/**
 * An image view that also accepts an [ImageSource].
 *
 * You can set a [ly.img.android.pesdk.backend.decoder.ImageSource] directly to this and it will
 * be decoded on a worker thread. It also observes the [ProviderState] and reloads the source
 * when one of its providers is updated.
 *
 * @see setImageBitmap
 * @see setImageSource
 * @see ly.img.android.pesdk.backend.model.state.ProviderState
 */
open class ImageSourceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr), ProviderState.ProviderListener {

  /**
   * Null when no StateHandler is found for the context; provider updates are then never listened
   * to.
   */
  val stateHandler: StateHandler? = try { StateHandler.findInViewContext(context) } catch (e: StateHandler.StateHandlerNotFoundException) { null }

  /**
   * Request waiting for the worker. It is written on the main thread and read by the worker
   * through runSyncOnMainThread. It becomes null once plain content replaces it, and the result of
   * a load still running is then dropped.
   */
  @Volatile
  private var content: ImageContent? = null
  /**
   * Last request passed to setContent; a repeat of its imageSource is ignored.
   */
  @Volatile
  private var lastContent: ImageContent? = null
  private var contentIdCounter = 0
  private var mode = ProductType[context]

  var lazyUpdate = false

  /**
   * The id default draws from contentIdCounter only when no id is passed, so worker copies keep
   * the id of the request they came from.
   */
  inner class ImageContent(
      val id: Int = contentIdCounter++,
      val resourceId: Int = 0,
      val bitmap: Bitmap? = null,
      val drawable: Drawable? = null,
      val imageSource: ImageSource? = null
  ) {
    private val scaled: Boolean = (this@ImageSourceView.scaleType != ImageView.ScaleType.CENTER)
    private var viewSize = ImageSize(0, 0)
    private var resolvedSize = ImageSize(0, 0)
    /**
     * True for a source with no resource id, or one that is not a static image; otherwise
     * setContent shows the source's resource directly.
     */
    private val needsDecoding: Boolean =
        (imageSource != null) && (!imageSource.hasResourceId() || !imageSource.isStaticImage())

    var isUsed: Boolean = false
      private set

    fun needsDecoding(): Boolean {
      return needsDecoding
    }

    fun resolveSize(): ImageSize {
      // Cached once non-empty. A scaled view decodes at view size; otherwise the content's own
      // size is used, falling back to the source size or 1x1.
      if (resolvedSize.isEmpty()) {
        resolvedSize = if (scaled) {
          getViewSize()
        } else if (bitmap != null) {
          ImageSize(bitmap.width, bitmap.height)
        } else if (drawable != null) {
          val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else getViewSize().width
          val h = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else getViewSize().height
          ImageSize(w, h)
        } else if (resourceId != 0) {
          val sizes = Bitmaps.getResourceSize(SdkContext.getContext(), resourceId)
          ImageSize(sizes[0], sizes[1])
        } else {
          imageSource?.size ?: ImageSize(1, 1)
        }
      }
      return resolvedSize
    }

    fun getViewSize(): ImageSize {
      // A zero width or height is read again on the main thread; an empty result is not cached, so
      // the next call tries again.
      if (viewSize.isEmpty()) {
        val width = this@ImageSourceView.width
        val height = this@ImageSourceView.height
        if (width > 0 && height > 0) {
          viewSize = ImageSize(width, height)
        } else {
          ThreadUtils.runSyncOnMainThread {
            viewSize = ImageSize(this@ImageSourceView.width, this@ImageSourceView.height)
          }
        }
      }
      return viewSize
    }

    fun setResolvedSize(size: ImageSize) {
      resolvedSize = size
    }

    fun setUsed(used: Boolean) {
      isUsed = used
    }
  }

  private inner class SourceLoader(name: String) : ThreadUtils.WorkerTask(name) {
    @CheckResult
    override fun run() {
      // Claims the pending request on the main thread; one already marked used is skipped, so two
      // runs never decode the same request.
      var item: ImageContent? = ThreadUtils.runSyncOnMainThread {
        var current: ImageContent? = content
        if (current != null && current.isUsed) {
          current = null
        }
        if (current != null) {
          current.setUsed(true)
        }
        current
      }
      if (item != null) {
        val source = item.imageSource
        if (source != null) {
          val size = item.resolveSize()
          // With no view size yet, the claim is released so that onSizeChanged can start the load
          // again.
          if (size.isEmpty()) {
            item.setUsed(false)
          } else {

            // Animated GIFs keep the source's drawable and stateful sources get a state list
            // drawable. Other sources are decoded to a bitmap of the resolved size, using the
            // current drawable state.
            val isAnimatedGif = animateGifs && mode != ProductType.PESDK &&
                source.imageFormat == ImageFileFormat.GIF
            val isStateful = source.isStateful

            if (isAnimatedGif) {
              item = ImageContent(drawable = source.drawable, id = item.id, imageSource = source)
            } else if (isStateful) {
              item = ImageContent(drawable = source.createStateListDrawable(size), id = item.id, imageSource = source)
            } else {
              item = ImageContent(bitmap = source.getBitmap(size.width, size.height, true, drawableState),
                  id = item.id, imageSource = source)
            }
          }
          setContentFromWorker(item)
        }
      }
    }
  }

  @CheckResult
  private fun setContentFromWorker(loaded: ImageContent) {
    // A matching id means the result is still wanted; if a different request is pending, the
    // loader is run again for it.
    ThreadUtils.runSyncOnMainThread {
      var useNew = false
      val current = content
      if (current != null && current.id == loaded.id) {
        useNew = true
      } else if (content != null) {
        sourceLoader.invoke()
      }
      if (useNew) {
        setContent(loaded)
      }
    }
  }

  @MainThread
  private fun setContent(newContent: ImageContent) {
    when {
      newContent.bitmap != null -> {
        // Clearing content makes the result of any load still running be discarded.
        content = null
        super.setImageBitmap(newContent.bitmap)
      }
      newContent.resourceId != 0 -> {
        content = null
        super.setImageResource(newContent.resourceId)
      }
      newContent.drawable != null -> {
        content = null
        super.setImageDrawable(newContent.drawable)
      }
      newContent.imageSource != null -> {
        val source = newContent.imageSource
        // Decoded results also carry the source, so setting the same source again does nothing
        // until onProviderUpdated clears lastContent.
        if (source != lastContent?.imageSource) {
          if (newContent.needsDecoding()) {
            content = newContent
            // With lazyUpdate set, the old image stays visible until the decoded one arrives.
            if (!lazyUpdate) {
              super.setImageDrawable(null)
            }
            sourceLoader.invoke()
          } else {
            content = null
            super.setImageResource(source.resourceId)
          }
        }
      }
      else -> {
      }
    }
    lastContent = newContent
  }

  @MainThread
  override fun onProviderUpdated(providerName: String) {
    lastContent?.let {
      it.imageSource?.let { source ->
        if (source.hasProvider(providerName)) {
          source.invalidate()
          // Clearing lastContent bypasses the same-source check in setContent, so the invalidated
          // source is decoded again.
          lastContent = null
          setImageSource(source)
        }
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler?.let { it.getStateModel(ProviderState::class)?.addListener(this) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler?.let { it.getStateModel(ProviderState::class)?.removeListener(this) }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Runs only on the first change from no size to a size, for a request that may have been
    // released for lack of a view size.
    if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && content != null) {
      sourceLoader.invoke()
    }
  }

  private val sourceLoader: SourceLoader

  companion object {
    /**
     * Shared by all instances; when false, GIFs take the stateful or bitmap path.
     */
    @JvmField
    var animateGifs = true
  }

  @MainThread
  override fun setImageBitmap(bitmap: Bitmap?) {
    setContent(ImageContent(bitmap = bitmap))
  }

  @MainThread
  override fun setImageDrawable(drawable: Drawable?) {
    setContent(ImageContent(drawable = drawable))
  }

  @MainThread
  override fun setImageResource(resId: Int) {
    setContent(ImageContent(resourceId = resId))
  }

  @MainThread
  fun setImageSource(source: ImageSource?) {
    source?.setContext(context)
    setContent(ImageContent(imageSource = source))
  }

  init {
    sourceLoader = SourceLoader("ImageSourceView-SourceLoader-" + RoundRobinCounter.next + System.identityHashCode(null))
  }

}
