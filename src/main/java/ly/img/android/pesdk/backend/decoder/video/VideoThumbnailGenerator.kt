package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20.GL_LINEAR
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import ly.img.android.opengl.GlRawTextureData
import gl.quad.GlResource
import java.io.Closeable
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.roundToInt
import lifecycle.Releasable
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.ThreadUtils
import render.surface.GlFrameBufferTexture as GlTexture
import ly.img.android.opengl.textures.GlTextureBuffer as VideoTexture
import app.layout.Bitmaps
import app.layout.ResettableLazy as LazyReference
import utils.SingletonReference

/**
 * This Class is  Thread Safe
 */
class VideoThumbnailGenerator private constructor() : Releasable {

  /**
   * Releases the capture if the instance is collected without a final release.
   */
  fun finalize() {
    internalRelease()
  }

  internal fun internalRelease() {
    captureReference.release()
  }

  override fun release() {
    singletonReference.release()
  }

  companion object {
    private val singletonReference = SingletonReference(
      releaseCallback = VideoThumbnailGenerator::internalRelease,
      creator = { VideoThumbnailGenerator() }
    )

    /**
     * Each acquire retains the shared instance. release() drops one retain, and internalRelease
     * runs through the singleton's release callback.
     */
    fun acquire(): VideoThumbnailGenerator {
      singletonReference.retain()
      return singletonReference.value
    }

  }


  private val captureCacheLock = ReentrantLock()
  private var captureReference = LazyReference<GlVideoCapture>({ it.releaseGlContext() })

  /**
   * Fair lock, so enqueuing callers and the processing thread take turns.
   */
  private val requestLock = ReentrantLock(true)
  private var requestsPerSource = LinkedList<TreeMap<Long, FrameRequest>>()

  inner class GlVideoCapture internal constructor(

  ) : GlResource() {
    var isNotReleased = true
    val releaseLock = ReentrantLock(true)
    var bufferCache: GlRawTextureData? = null

    private var currentVideoSource: VideoSource? = null

    private val videoTexture: VideoTexture = VideoTexture().apply {
      setFilter(GL_LINEAR)
    }
    private val copyTexture: GlTexture = GlTexture().apply {
      setFilter(GL_LINEAR)
    }


    fun ensureSource(source: VideoSource) {
      releaseLock.withLock {
        if (isNotReleased) {
          currentVideoSource = source
          videoTexture.changeSource(source)
        }
      }
    }

    fun getThumbnail(source: VideoSource, timeInNano: Long, width: Int, height: Int): Bitmap? {
      ensureSource(source)
      waitForNextFame(timeInNano)
      var thumbnail: Bitmap? = getBitmap(width, height)
      // Another request may switch the texture to a different source between ensureSource and
      // getBitmap, so that frame is dropped and the call retries. Any exception leaves the
      // thumbnail null.
      if (isNotReleased && source != currentVideoSource) {
        thumbnail = null
        try {
          thumbnail = getThumbnail(source, timeInNano, width, height)
        } catch (e: Exception) {
          // the thumbnail stays null
        }
      }
      return thumbnail
    }

    override fun onRelease() {
      releaseLock.withLock {
        // Cleared under releaseLock, so later ensureSource, waitForNextFame and getBitmap calls do
        // nothing, and getBitmap returns null.
        isNotReleased = false
        captureCacheLock.withLock {
          captureReference.release()
        }
        videoTexture.releaseGlContext()
        copyTexture.releaseGlContext()
      }
    }

    fun waitForNextFame(timeInNano: Long) {
      releaseLock.withLock {
        // Wait for next frame
        if (isNotReleased) {
          videoTexture.seekTo(timeInNano, true)
        }
      }
    }

    fun getPresentationTimeInNano(): Long = videoTexture.presentationTimeInNano

    fun getBitmap(width: Int, height: Int): Bitmap? {
      // Runs on the GL thread and blocks the caller until the pixels are read back.
      return ThreadUtils.getGlThreadRunner().runAndWait {
        releaseLock.withLock {
          var thumbnail: Bitmap? = null
          if (isNotReleased) {
            val videoWidth = videoTexture.width
            val videoHeight = videoTexture.height
            val texSize = intArrayOf(videoWidth, videoHeight)

            // Only downscales. One side is set to the requested size and the other is scaled to
            // keep the video's aspect ratio.
            if (videoWidth > width || videoHeight > height) {
              // we have to scale the image
              val factorHeight = videoWidth / width.toFloat().coerceAtLeast(1f)
              val factorWidth = texSize[1] / height.toFloat().coerceAtLeast(1f)
              if (factorHeight >= factorWidth) {
                val sourceWidth = texSize[0]
                texSize[0] = width
                texSize[1] = ((texSize[1] * width).toDouble() / sourceWidth).roundToInt()
              } else {
                val sourceHeight = texSize[1]
                texSize[1] = height
                texSize[0] = ((texSize[0] * height).toDouble() / sourceHeight).roundToInt()
              }
            }
            val readPortion: MultiRect
            // For 90 or 270 degree rotation the target size is swapped, and the read area uses the
            // texture's swapped dimensions.
            if (videoTexture.rotation() % 180 != 0) {
              copyTexture.changeSize(texSize[1], texSize[0])
              readPortion = MultiRect.obtainInt(0, 0, videoTexture.height, videoTexture.width)
            } else {
              copyTexture.changeSize(texSize[0], texSize[1])
              readPortion = MultiRect.obtainInt(0, 0, videoTexture.width, videoTexture.height)
            }

            copyTexture.draw(
              videoTexture,
              readPortion,
              clearColor = Color.BLACK
            )
            readPortion.recycle()
            thumbnail = copyTexture.readRawData(bufferCache).also { bufferCache = it }.toBitmap()
          }
          thumbnail
        }
      }
    }

  }


  private val processRequests: (Message) -> Boolean = {
    processing@ while (true) {
      // Process the requests of the first video source
      val requestMap = requestLock.withLock {
        requestsPerSource.firstOrNull()
      }
      if (requestMap != null) {
        while (true) {
          // No capture instance means nothing can be decoded, so processing stops until the next
          // trigger.
          val capture = getCaptureInstance() ?: break
          // Prefer the next request at or after the current decoder position
          val entry = requestLock.withLock {
            // Start at the first request at or after the decoder's current position so decoding
            // moves forward, then wrap to the earliest time. A null entry means the map is empty,
            // so the outer loop goes back and reads the next source's map.
            requestMap.ceilingEntry(capture.getPresentationTimeInNano()) ?: requestMap.firstEntry()
          } ?: continue@processing
          val request = entry.value
          var result = Bitmaps.NOTHING_BITMAP
          if (!request.canceled) {
            val thumbnail = capture.getThumbnail(
              request.videoSource,
              request.timeInNanoseconds,
              request.getWidth(),
              request.getHeight()
            )
            if (thumbnail != null) {
              result = thumbnail
            }
          }
          // Canceled requests are still removed, with the nothing-bitmap as result. The map is
          // dropped once empty, so the first map in the list always has an entry.
          requestLock.withLock {
            request.result = result
            requestMap.remove(request.timeInNanoseconds)
            if (requestMap.isEmpty()) {
              requestsPerSource.remove(requestMap)
            }
          }
          if (!request.canceled) {
            request.triggerCallback()
          }
        }
      }
      break
    }
    false
  }

  private var frameProcessorThread = HandlerThread("video decoder").apply {
    start()
  }

  /**
   * The FrameRequest holds all information that are needed to handle a requested frame
   */
  class FrameRequest internal constructor(
    val videoSource: VideoSource,
    val timeInNanoseconds: Long,
    width: Int,
    height: Int,
    internal var callback: ((FrameRequest) -> Unit)?,
    internal var pairRequest: FrameRequest? = null,
    var payload: Any? = null

  ) : Closeable {

    private val requestedHeight: Int
    private val requestedWidth: Int

    /**
     * Return the requested Frame by this request as [Bitmap]. The result is only valid after
     * [callback] is called. The bitmap is never null and could also be a
     * [Bitmaps.NOTHING_BITMAP] if the requested bitmap could not found or generated.
     */
    var result: Bitmap = Bitmaps.NOTHING_BITMAP
      set(value) {
        field = value
        // Passes the bitmap down the pair chain so every paired request sees the same result.
        pairRequest?.result = value
      }

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (FrameRequest::class.java != other?.javaClass) return false

			other as FrameRequest

			if (videoSource != other.videoSource) return false
			if (timeInNanoseconds != other.timeInNanoseconds) return false

			return true
		}

		override fun hashCode(): Int {
			var result = videoSource.hashCode()
			result = 31 * result + timeInNanoseconds.hashCode()
			return result
		}

    internal fun triggerCallback() {
      // The paired request's callback runs before this one's.
      pairRequest?.triggerCallback()
      if (!canceled) {
        callback!!(this)
        // Cleared so the callback runs at most once.
        callback = null
      }
    }

    private var selfCanceled = false

    override fun close() {
      selfCanceled = true
    }

    var canceled: Boolean
      get() {
        return pairRequest?.let {
          // A paired request counts as canceled only when both it and its pair are canceled, so
          // the frame is still produced while either side wants it.
          it.canceled && selfCanceled
        } ?: (selfCanceled)
      }
      set(value) {
        selfCanceled = value
      }

    init {
      this.requestedWidth = width
      this.requestedHeight = height
    }

    /**
     * Returns the maximum height of the requested Bitmap.
     * Notice: The result Bitmap could be smaller!!!
     */
    fun getHeight(): Int {
      return pairRequest?.let {
        // Takes the larger of both requested heights, ignoring this request's own height once it
        // is canceled, so one decoded frame serves both.
        val myHeight = if (canceled) it.getHeight() else requestedHeight
        return@let maxOf(myHeight, it.getHeight())
      } ?: (requestedHeight)
    }

    /**
     * Returns the maximum width of the requested Bitmap.
     * Notice: The result Bitmap could be smaller!!!
     */
    fun getWidth(): Int {
      return pairRequest?.let {
        val myWidth = if (canceled) it.getWidth() else requestedWidth
        return@let maxOf(myWidth, it.getWidth())
      } ?: (requestedWidth)
    }
  }

  private var frameProcessorHandler: Handler? = Handler(frameProcessorThread.looper, processRequests)

  private fun getCaptureInstance(): GlVideoCapture? {
    return captureCacheLock.withLock {
      captureReference.getOrCreate {
        // Created on the GL thread, where its textures are set up.
        ThreadUtils.getGlThreadRunner().runAndWait {
          GlVideoCapture()
        }
      }
    }
  }

  private fun triggerProcessing() {
    val handler = frameProcessorHandler
    // Skips sending when a message is already pending, because one message drains every queued
    // request.
    if (handler != null && !handler.hasMessages(0)) {
      handler.sendEmptyMessage(0)
    }
  }

  /**
   * Request the thumbnail from the contained [videoSource] and [timeInNanoseconds]. The result will be send to the [callback]
   * Notice! the result Bitmap could be smaller than the [width] and [height]
   *
   * @param videoSource The video source which will be use to grab the thumbnail form
   * @param timeInNanoseconds The source time of the frame what will be the thumbnail
   * @param width The maximum width of the result bitmap
   * @param height The maximum height of the result bitmap
   * @param callback The callback to that the result Bitmap / [FrameRequest] will be send. The
   *  [FrameRequest.getResult] should be used to get the result Bitmap
   * @param payload A value that is stored in the [FrameRequest]
   */
  @JvmOverloads
  fun requestThumbnail(videoSource: VideoSource, timeInNanoseconds: Long, width: Int = 512, height: Int = width, payload: Any? = null, callback: (FrameRequest) -> Unit): Closeable {
    val frameRequest = FrameRequest(videoSource, timeInNanoseconds, width, height, callback, payload = payload)
    requestThumbnail(frameRequest)
    return frameRequest
  }

  fun requestThumbnail(frameRequest: FrameRequest) {
    // Enqueue for getting the thumbnails
    requestLock.withLock {
      val foundMap = requestsPerSource.find {
        // Requests are grouped per source by the source of each map's first entry.
        it.firstEntry()?.value?.videoSource == frameRequest.videoSource
      }

      @Suppress("NAME_SHADOWING")
      var requestMap = foundMap
      if (requestMap == null) {
        // Spawn a new Treemap for this thumbnail request source
        requestMap = TreeMap<Long, FrameRequest>()
        requestsPerSource.add(requestMap)
      }
      // put replaces any request already stored at the same time, so the returned former request
      // is no longer in the map.
      val last = requestMap.put(frameRequest.timeInNanoseconds, frameRequest)
      last?.let {
        /** A former request already exists with the exact same video source and time. */
        if (it.callback != frameRequest.callback) {
          /** register the former frame request as paired request [FrameRequest.pairRequest] of the new one */
          frameRequest.pairRequest = it
        } else {
          /** the requests are the same, remove the cancellation flag */
          it.canceled = false
        }
      }

    }
    triggerProcessing()
  }

}
