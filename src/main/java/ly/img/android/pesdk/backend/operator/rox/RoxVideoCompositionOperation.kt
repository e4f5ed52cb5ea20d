/*
 * Renders the current frame of a multi-part video composition into a framebuffer texture, both for
 * live preview and for frame-by-frame export. Two VideoPartTexture slots form a double buffer. In
 * preview, the part at the current time is shown from the active slot while the next part is
 * pre-seeked in the other slot, and selectItem flips the index when playback reaches the prepared
 * slot. Methods annotated with SourceAnnotation react to state events by changing the shared
 * fields (running, needsReset, frameIndex, frameDurationNanos) and by starting, pausing or
 * stopping the audio player. doOperation reads those fields under operationLock. During export,
 * each REQUEST_NEXT_FRAME advances frameIndex, and currentTime is derived from it plus the trim
 * start.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20.GL_LINEAR
import events.SourceAnnotation
import composition.CompositionPart
import app.layout.Easing as LoopMath
import app.layout.ResettableLazy as ReusableHolder
import app.geometry.TransformMatrix
import gl.quad.GlResource as GlObject
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTextureBuffer
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import request.RenderRequest

class RoxVideoCompositionOperation : RoxGlOperation() {

  // Index of the current texture in the double buffer
  private var activeIndex = 0
    set(value) {
      // Only the lowest bit is kept, so incrementing toggles between slots (1 + 1 = 2 becomes 0);
      // with an empty composition the index is set to -1.
      field = if (videoList.isEmpty()) -1 else value and 1
    }
  /**
   * When true, the export path reassigns the part to currentItem even if it did not change, so its
   * source is applied again; export start and onRelease set it, and the export path or
   * onExportDone clear it.
   */
  internal var needsReset = true

  private var requestedTime = 0L
  /**
   * Guards the one-time ready and preloaded reports in doOperation; onSourceChanged clears it so a
   * new source reports again.
   */
  private var sourceLoaded = false
  /**
   * Together with lastPreparedItem, remembers which parts were last placed in the active and spare
   * slots, so source switches and pre-seeks happen only when the part changes.
   */
  private var lastShownItem: CompositionPart? = null
  private var lastPreparedItem: CompositionPart? = null
  /**
   * Set once doOperation finds a part and cleared when the composition is empty; most event
   * handlers return early while it is false.
   */
  private var running = false

  /**
   * A fair lock that serialises doOperation with onSourceChanged, which may be called from any
   * thread.
   */
  private val operationLock = ReentrantLock(true)
  /**
   * Counts exported frames; frameDurationNanos holds that frame's timestamp and drives currentTime
   * while exporting.
   */
  private var frameIndex: Int = 0
  private var frameDurationNanos: Long = 0L

  // Providers
  private val loadStateProvider: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  /**
   * The state models are looked up lazily, so stateHandler is first used when one of them is read.
   */
  private val videoStateProvider: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val trimSettingsProvider: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val editorShowStateProvider: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val editorSaveStateProvider: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val videoCompositionSettingsProvider: VideoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
  private val saveSettingsProvider: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

  override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

  /**
   * The player is created by updateAudioState(true) and handed to release() when the holder is
   * destroyed.
   */
  private val audioSourcePlayerHolder = ReusableHolder<AudioSourcePlayer>(release = { it.release() }) {
    AudioSourcePlayer(stateHandler, AudioCompositionPCMData(stateHandler), true, true)
  }

  /**
   * Starts at 1x1; doOperation resizes it to each request, and the final size check returns null
   * while either side is 1 or less.
   */
  private val resultTextureHolder = GlObject.Delegate<GlFrameBufferTexture> {
    GlFrameBufferTexture(1, 1).apply {
      setFilter(GL_LINEAR)
    }
  }

  /**
   * The two double-buffer slots, addressed through currentItem and otherItem using activeIndex.
   */
  private val videoTextureBufferHolder = GlObject.Delegate<Array<VideoPartTexture>> {
    Array(2) { VideoPartTexture() }
  }

  private val resultTexture: GlFrameBufferTexture by resultTextureHolder
  private val videoTextureBuffer: Array<VideoPartTexture> by videoTextureBufferHolder

  @WorkerThread
  @SourceAnnotation("EditorSaveState.EXPORT_DONE", triggerDelay = 1000, doInitCall = false)
  fun onExportDone() {
    // Rewinds the preview to time 0 and marks an update pending, so preview resumes from the start
    // once export has finished.
    if (running && !editorShowState.isReverted) {
      needsReset = false
      videoState.isPreviewUpdatePending = true
      videoState.presentationTime = 0
      flagAsDirty()
    }
  }


  @SourceAnnotation("VideoState.REQUEST_NEXT_FRAME", doInitCall = false)
  fun onRequestNextFrame() {
    if (!running) return

    // Advances to the next frame and takes its timestamp; frame 0 was rendered before the first
    // request.
    frameDurationNanos = VideoSource.framesDurationInNano(++frameIndex, frameRate)
    flagAsDirty()
  }

  @SourceAnnotation(value = ["EditorSaveState.EXPORT_START"], doInitCall = false)
  fun onExportStart() {
    if (!running) return

    // Restarts the export timeline at frame 0; needsReset makes the first part reload even if it
    // was the one last shown.
    frameIndex = 0
    frameDurationNanos = 0
    needsReset = true

    flagAsDirty()
  }

  @WorkerThread
  @SourceAnnotation("EditorShowState.RESUME", doInitCall = false)
  fun resumeAudioOnShow() {
    if (running) {
      if (!isExporting) {
        // Reassigning the item applies its source to the texture again
        currentItem.item = currentItem.item

        updateAudioState(false)
      }
    }
  }


  @WorkerThread
  @SourceAnnotation("VideoCompositionSettings.VIDEO_LIST_CHANGED", doInitCall = false)
  fun onVideoListChanged() {
    // Passing true may create the audio player for the new list; seeking to 0 then restarts the
    // preview from the first part.
    updateAudioState(true)
    if (running && !isExporting) {
      videoState.requestSeek(0)
    }
  }


  /**
   * With no single selected video, preview times include the trim start, so this offset is
   * subtracted to get the presentation time; a selected video uses its own timeline from 0.
   */
  private val initialOffset: Long
    get() = if (videoState.selectedVideo == null) {
      trimSettings.startTime
    } else {
      0L
    }

  override fun doOperation(requested: RenderRequest): BaseLayer? {
    if (videoList.isEmpty()) {
      running = false
      return null
    }
    return operationLock.withLock {
      // Reports readiness once, the first time the active slot holds a frame.
      if (!sourceLoaded && currentItem.hasFrame()) {
        sourceLoaded = true
        videoState.markVideoReady()
        loadState.reportSourcePreloaded()
      }
      if (requested.isPreviewMode) {
        running = true

        val globalTime = LoopMath.wrap(currentTime, 1000L)
        val selectedVideo = videoState.selectedVideo
        // A selected video fills both slots; otherwise the part at globalTime and the part after
        // it (index 1) are looked up, ignoring trim while seeking. If no part is found, nothing is
        // rendered; with one part, secondItem equals firstItem and nothing is pre-seeked.
        val firstItem = selectedVideo ?: videoCompositionSettings.getPart(globalTime, loop = true, ignoreTrim = videoState.isSeekInProgress)
        ?: return null
        val secondItem = selectedVideo ?: videoCompositionSettings.getPart(globalTime, 1, loop = true, ignoreTrim = videoState.isSeekInProgress)
        ?: firstItem
        requestedTime = globalTime

        // The active slot is switched only when the part under the playhead changes.
        if (firstItem != lastShownItem) {
          selectItem(firstItem)
          lastShownItem = firstItem
        }

        // Pre-seeks the spare slot once per part, to the later of its start time and its local
        // time for initialOffset, so the switch to it can show a frame at once.
        if (firstItem != secondItem && secondItem != lastPreparedItem) {
          if (otherItem.item != secondItem) {
            otherItem.item = secondItem
          }
          otherItem.seekTo(maxOf(secondItem.startTime, secondItem.toLocalTime(initialOffset)), false)
          lastPreparedItem = secondItem
        }

        val localTimeForCurrent = firstItem.toLocalTime(globalTime)
        // The presentation time is snapped to a frame boundary of frameRate.
        videoState.presentationTime = VideoSource.durationSnapToFrame(globalTime - initialOffset, frameRate)
        currentItem.seekTo(localTimeForCurrent, false)

        applyItemToVideo()
      } else {
        // Export looks up parts without looping, so past the last part item is null and
        // isPreviewUpdatePending is cleared, which ends the frame requests.
        val item = videoCompositionSettings.getPart(currentTime, loop = false)
        if (item != null) {
          running = true

          if (item != lastShownItem || needsReset) {
            needsReset = false
            currentItem.item = item
            lastShownItem = item
          }

          val localTimeForCurrent = item.toLocalTime(currentTime)
          // Asks for the frame 1 ns before the local time; the result says whether another request
          // is needed.
          val needsRequest = currentItem.updateFrame(localTimeForCurrent - 1L)
          // Frames keep being requested while the decoder needs another request or further parts
          // follow.
          videoState.isPreviewUpdatePending = needsRequest || !item.isLast()
          videoState.presentationTime = frameDurationNanos
        } else {
          videoState.isPreviewUpdatePending = false
        }
      }

      resultTexture.changeSize(requested.width, requested.height)
      // In preview, drawing waits until the active slot has a frame; until then only an empty
      // recording pass runs on the result texture.
      if (!requested.isPreviewMode || currentItem.hasFrame()) {
        val region = MultiRect.obtainRect(requested.region)
        val transformation = TransformMatrix.obtain()

        // A rotation of 90 or 270 swaps width and height when fitting the frame into the source
        // size.
        val rotSwap = currentItem.rotation() % 180 != 0
        val frameRect = MultiRect.fitIntoInt(
          MultiRect.obtain(),
          loadState.sourceSize.width,
          loadState.sourceSize.height,
          if (rotSwap) currentItem.height else currentItem.width,
          if (rotSwap) currentItem.width else currentItem.height,
          false
        )

        // Crop insets are in video pixels and are scaled into frame space; if frameRect comes out
        // 1920 wide for a 960-wide video, the scale is 2 and a left crop of 10 moves left by 20.
        val frameScaleX = frameRect.width / currentItem.width
        val frameScaleY = frameRect.height / currentItem.height

        frameRect.top = frameRect.top + currentItem.cropTop() * frameScaleY
        frameRect.left = frameRect.left + currentItem.cropLeft() * frameScaleX
        frameRect.right = frameRect.right - currentItem.cropRight() * frameScaleX
        frameRect.bottom = frameRect.bottom - currentItem.cropBottom() * frameScaleY

        // Maps the editor's image rect onto the cropped frame, so the requested region becomes a
        // region of the video texture.
        transformation.setRectToRect(editorShowState.imageRectMulti, frameRect, Matrix.ScaleToFit.CENTER)
        frameRect.recycle()

        transformation.mapRect(region)
        transformation.recycle()

        resultTexture.draw(currentItem, region, clearColor = Color.BLACK)
        region.recycle()
      } else {
        try {
          // stopRecording runs in finally, so recording is closed even when starting it throws.
          resultTexture.startRecording(true, 0)
        } catch (e : Exception) {
          e.printStackTrace()
        } finally {
          resultTexture.stopRecording()
        }
      }

      // Marks the operation dirty again after every pass.
      flagAsDirty()

      val texture = resultTexture
      if (texture.height > 1 && texture.width > 1) {
        texture
      } else {
        null
      }
    }
  }

  private fun selectItem(item: CompositionPart) {
    // If the wanted part already sits pre-seeked in the spare slot, flipping activeIndex reuses
    // that slot instead of loading the part again.
    if (currentItem.item != item && otherItem.item == item) {
      activeIndex ++
    }

    if (currentItem.item != item) {
      currentItem.item = item
    }
  }

  /**
   * Called when LoadSettings.SOURCE changes; resets both video textures.
   */
  @AnyThread
  @SourceAnnotation("LoadSettings.SOURCE")
  fun onSourceChanged() {
    operationLock.withLock {
      currentItem.reset()
      otherItem.reset()
      sourceLoaded = false
    }
  }

  @SourceAnnotation(doInitCall = false, value = [
    "VideoState.SEEK_START",
    "VideoState.SEEK_STOP",
    "VideoState.VIDEO_START",
    "VideoState.VIDEO_STOP",
    "EditorSaveState.EXPORT_START",
    "EditorSaveState.EXPORT_DONE"
  ])
  fun resetPlayback() {
    updateAudioState(false)
  }

  /**
   * Creates the player only for interactive playback of a non-empty, non-reverted composition, and
   * destroys it when reverted or empty. Then it plays while playing without seeking or exporting,
   * pauses during a seek, and stops otherwise.
   */
  private fun updateAudioState(startPlayback: Boolean = false) {
    val isReverted = editorShowState.isReverted
    val videoCompositionEmpty = videoList.isEmpty()
    if (startPlayback && !isHeadlessRendered && !isExporting && !isReverted && !videoCompositionEmpty) {
      audioSourcePlayerHolder.create()
    } else if (isReverted || videoCompositionEmpty) {
      // no audio playback possible, release the player
      audioSourcePlayerHolder.destroy()
    }

    audioSourcePlayerHolder.synchronized {
      get()?.apply {
        when {
          videoState.isPlaying && !videoState.isSeekInProgress && !isExporting -> if (!isPlaying) play()
          videoState.isSeekInProgress -> pause()
          else -> stop()
        }
      }
    }
  }

  /**
   * A manual fps is used unless it is -1; otherwise the source's frame rate is used, or 60 if
   * unknown. Save settings that are not VideoEditorSaveSettings give 1.0.
   */
  private val frameRate: Double
    get() {
      return when (val saveSettings = saveSettings) {
        is VideoEditorSaveSettings -> {
          val manuallyChosenFPS = saveSettings.fps
          if (manuallyChosenFPS != -1) {
            manuallyChosenFPS.toDouble()
          } else {
            loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
          }
        }
        else -> 1.0
      }
    }

  private val currentTime: Long
    get() = if (isExporting) {
      frameDurationNanos + trimSettings.startTime
    } else {
      videoState.timeInNano
    }

  override fun onOperatorReleased() {
    if (needSetup) {
      // Nothing has been set up yet
      return
    }
    audioSourcePlayerHolder.destroy()
    currentItem.release()
    otherItem.release()
  }

  /**
   * Drops GL-bound resources and sets needsReset, so the next export pass reapplies the part
   * source.
   */
  override fun onRelease() {
    super.onRelease()
    audioSourcePlayerHolder.destroy()
    currentItem.releaseGlContext()
    otherItem.releaseGlContext()
    needsReset = true
  }

  override fun glSetup(): Boolean {
    val super_result = super.glSetup()
    // Restores the export frame counter from the current presentation time, so frameIndex matches
    // the frame already shown.
    frameDurationNanos = videoState.presentationTime
    frameIndex = VideoSource.durationInNanoToFrame(frameDurationNanos, frameRate)
    videoState.isPreviewUpdatePending = true
    updateAudioState(true)

    return super_result
  }

  val editorSaveState: EditorSaveState
    get() = editorSaveStateProvider

  internal val isExporting: Boolean
    get() = editorSaveState.isExporting

  val loadState: LoadState
    get() = loadStateProvider

  private var otherItem: VideoPartTexture
    get() = videoTextureBuffer[(activeIndex + 1) and 1]
    set(value) {
      videoTextureBuffer[(activeIndex + 1) and 1] = value
    }

  private var currentItem: VideoPartTexture
    get() = videoTextureBuffer[activeIndex]
    set(value) {
      videoTextureBuffer[activeIndex] = value
    }

  private val videoList: List<CompositionPart>
    get() = videoCompositionSettings.getParts()

  private val videoCompositionSettings: VideoCompositionSettings
    get() = videoCompositionSettingsProvider

  private val editorShowState: EditorShowState
    get() = editorShowStateProvider

  private val trimSettings: TrimSettings
    get() = trimSettingsProvider

  private val videoState: VideoState
    get() = videoStateProvider

  private val saveSettings: SaveSettings
    get() = saveSettingsProvider

  private fun applyItemToVideo() {
    val item = currentItem.item ?: return
    if (currentItem.isBroken()) {
      videoState.handleVideoBroken(item)
    }
  }


  private class VideoPartTexture : GlTextureBuffer() {
    init {
      setFilter(GL_LINEAR)
    }

    /**
     * Setting a non-null part switches the texture source; setting null leaves the source
     * unchanged. The getter returns null once the texture's source no longer matches the part's
     * video source, so comparisons with it trigger a reload.
     */
    var item: CompositionPart? = null
      set(value) {
        field = value
        if (value != null) {
          changeSource(value.videoSource)
        }
      }
      get() = if (field?.videoSource == currentSource()) field else null

    /**
     * Clears the item as well, so the next assignment of any part loads its source again.
     */
    override fun reset() {
      super.reset()
      this.item = null
    }
  }
}
