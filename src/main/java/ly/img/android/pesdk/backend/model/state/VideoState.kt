package ly.img.android.pesdk.backend.model.state

import annotations.ConstantsHolder
import events.SourceAnnotation
import composition.CompositionPart
import composition.CompositionPartListener
import kotlin.jvm.JvmOverloads
import kotlin.jvm.Volatile
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import app.layout.PlaybackClock

/**
 * This [ImglyState] holds the current state of the video and the current playing/seeking status.
 */
open class VideoState : ImglyState(), CompositionPartListener {

  val loadState: LoadState by lazy { getStateModel(LoadState::class.java) }

  val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }

  /**
   * Part trim range set by setTrimRange. An end of zero or below means no part range is active, so
   * the player follows trimSettings.
   */
  private var videoTrimStart: Long = 0
  private var videoTrimEnd: Long = 0

  var seekFromBegin = false
    private set
  var seekInProgress = false
    private set
  val isSeekInProgress get() = seekInProgress

  /**
   * Set a flag that tells if the player is suspended, the playback is updated on change.
   */
  var suspended = false
    set(value) {
      // isPlaying depends on suspended, so the clock is updated right away on every assignment.
      field = value
      updatePlayback()
    }

  var selectedVideo: CompositionPart? = null
    private set

  private val player = PlaybackClock()

  /**
   * required if rendering needs to be done
   */
  var firstFrameRequired = true
  /**
   * -1 means not fetched yet. durationInNano fills it lazily, and onSourceLoaded resets it to -1.
   */
  var durationInNanoValue: Long = -1
  private var playing = true

  /**
   * presentation time will be set dynamically from the render Component.
   * Dispatches [Event.PRESENTATION_TIME] when the value changes.
   */
  var presentationTime: Long = 0L
    set(value) {
      // Assigning the same value again dispatches nothing.
      if (field != value) {
        field = value
        dispatchEvent(Event.PRESENTATION_TIME)
      }
    }

  /**
   * This flag is set to true if the seekbar should update the preview.
   */
  @Volatile
  var isPreviewUpdatePending = true

  /**
   * [seekTimeInNano] holds the target seek time in nano seconds
   */
  var seekTimeInNano: Long = -1
    private set

  /**
   * Dispatches [Event.SOURCE_VIDEO_BROKEN] if the broken video belongs to the loaded source,
   * otherwise [Event.VIDEO_BROKEN].
   */
  fun handleVideoBroken(video: CompositionPart) {
    // reportSourceBroken runs before the dispatch, so SOURCE_VIDEO_BROKEN listeners already see
    // the updated loadState.
    if (loadState.videoSource == video.videoSource) {
      loadState.reportSourceBroken()
      dispatchEvent(Event.SOURCE_VIDEO_BROKEN)
    } else {
      dispatchEvent(Event.VIDEO_BROKEN)
    }
  }

  /**
   * Marks the video as ready and dispatches [Event.VIDEO_READY].
   * The first call also updates the preview to the start.
   */
  fun markVideoReady() {
    // Only the first call after firstFrameRequired is set jumps the preview to 0. Later calls only
    // dispatch VIDEO_READY.
    if (firstFrameRequired) {
      updatePreviewTime(0)
      firstFrameRequired = false
    }
    dispatchEvent(Event.VIDEO_READY)
  }

  /**
   * Resets the cached duration and the selected video when the source changes.
   */
  @SourceAnnotation("LoadSettings.SOURCE")
  fun onSourceLoaded() {
    // Resetting to -1 makes the next durationInNano read fetch the duration from the new source.
    durationInNanoValue = -1

    selectVideo(null)
  }

  /**
   * Resets the preview and the presentation time when the export starts.
   */
  @SourceAnnotation("EditorSaveState.EXPORT_START")
  fun onExportStart() {
    updatePreviewTime(0)
    // presentationTime dispatches PRESENTATION_TIME here only if it was not already 0.
    isPreviewUpdatePending = true
    presentationTime = 0
  }

  /**
   * Trim Setting Listeners
   */
  @SourceAnnotation(
    "TrimSettings.START_TIME",
    "TrimSettings.END_TIME",
    "TrimSettings.MIN_TIME",
    "TrimSettings.MAX_TIME",
    "LoadState.SOURCE_INFO"
  )
  fun updateTrimBounds() {
    // Covers both the initial 0 and the -1 from resetTrim. While a part range is set, trim setting
    // changes do not move the player range.
    if (videoTrimEnd <= 0) {
      //only use full lenght if no trim frame is set
      player.setRange(trimSettings.startTime, trimSettings.endTimeInNano)
    }
  }

  open fun requestNextFrame() {
    dispatchEvent(Event.REQUEST_NEXT_FRAME)
  }

  /**
   * Requests a seek to the given [time].
   *
   * @param time The time in nanoseconds to be seeked.
   */
  fun requestSeek(time: Long) {
    // Stored before the dispatch so REQUEST_SEEK listeners read the new target.
    seekTimeInNano = time

    player.seekTo(time)
    dispatchEvent(Event.REQUEST_SEEK)
  }

  /**
   * Select the video part that have to be used in the player.
   *
   * @param part The part select which the player should use. null for default no part clicked
   */
  fun selectVideo(part: CompositionPart?) {
    if (selectedVideo != part) {
      selectedVideo?.removeListener(this)
      selectedVideo = part
      if (part is CompositionPart) {
        part.addListener(this)
        // onVideoPartChanged reads selectedVideo, not its argument, so it must run after the
        // assignment above.
        onVideoPartChanged(part)
        // A paused player restarts at 0, a running one jumps to the start of the selected part.
        if (player.isPaused()) {
          player.seekTo(0)
        } else {
          player.seekTo(part.startTime)
        }
      } else {
          // With no part selected, the player range falls back to trimSettings.
          resetTrim()
          player.seekTo(0)
      }
      dispatchEvent(Event.VIDEO_SELECTED)
    }
  }

  /**
   * Starts the seek function.
   *
   * @param pauseVideo If set to true the video will be stopped, if set to false only the player clock is stopped.
   * @param startAtBegin Starting the seek at the beginning of the video track, or at the current position
   */
  @JvmOverloads
  open fun startSeek(pauseVideo: Boolean = true, startAtBegin: Boolean = false) {
    if (isPlaying) {
      // With pauseVideo false only the clock stops and playing stays true, so stopSeek resumes
      // playback through updatePlayback.
      if (pauseVideo) {
        stopVideo()
      } else {
        player.stop()
      }
    }

    seekInProgress = true
    seekFromBegin = startAtBegin
    dispatchEvent(Event.SEEK_START)
  }

  fun seekTo(time: Long) {
    requestSeek(time)
  }

  /**
   * Applies the time range of the selected video part as trim range.
   */
  override fun onVideoPartChanged(part: CompositionPart) {
    val videoPart = selectedVideo
    // Without a selected part the trim range stays unchanged.
    videoPart ?: return

    setTrimRange(videoPart.startTime, videoPart.endTime)
  }

  //------------------------- Java accessor --------------------------------------------------------

  /**
   * Returns the video duration in nanoseconds of the current file.
   */
  val durationInNano: Long
    get() {
      // If there is no source or no format info, the value stays -1 and the fetch is retried on
      // the next read.
      if (durationInNanoValue == -1L) {
        val videoSource = loadState.videoSource
        if (videoSource != null) {
          durationInNanoValue = videoSource.fetchFormatInfo()?.durationInNano ?: durationInNanoValue
        }
      }

      return durationInNanoValue
    }

  fun fetchDurationInNano() = durationInNano

  /**
   * Checks if the video is playing and the playhead is advancing.
   */
  val isPlaying: Boolean
    get() = playing && !suspended

  /**
   * The current playback position in nanoseconds while taking in account the trim start offset.
   */
  var framePresentationTimeInNano: Long
    get() = presentationTime + trimSettings.startTime
    set(value) {
      // Example: startTime 2_000_000_000 and value 5_000_000_000 give presentationTime
      // 3_000_000_000.
      presentationTime = value - trimSettings.startTime
    }

  /**
   * Returns the absolute time of the video player
   *
   * @return High precision value
   */
  val timeInNano: Long by player::time

  /**
   * Starts the video playback. This does only playback. No seek will be started or jumped to the current
   * position. When the video is currently seeking, the playback will start as soon as the seek was finished.
   */
  open fun startVideo() {
    playing = true
    updatePlayback()
    dispatchEvent(Event.VIDEO_START)
  }

  open fun stopSeek() {
    seekInProgress = false
    seekFromBegin = false
    updatePlayback()
    dispatchEvent(Event.SEEK_STOP)
  }

  /**
   * Stops the video playback and the playhead will be stopped.
   */
  open fun stopVideo() {
    playing = false
    updatePlayback()

    dispatchEvent(Event.VIDEO_STOP)
  }

  fun updatePlayback() {
    // pause() is called only while playing, not suspended and not seeking. Every other combination
    // calls stop().
    if (isPlaying && !seekInProgress) {
      player.pause()
    } else {
      player.stop()
    }
  }

  /**
   * Updates the preview at the specific time or restarts the playhead if the video is played.
   *
   * @param absoluteTime    the absolute time
   * @param continuePlaying true if the time will permanently updated
   */
  @JvmOverloads
  fun updatePreviewTime(absoluteTime: Long, continuePlaying: Boolean = isPlaying) {
    // The default uses isPlaying at call time, so a playing video keeps running from the new time.
    if (continuePlaying) {
      player.pauseAt(absoluteTime)
    } else {
      player.setPosition(absoluteTime)
    }
  }

  /**
   * Defines the time boundaries that playback should remain within
   */
  fun setTrimRange(start: Long, stop: Long) {
    videoTrimStart = start
    // Any positive end stops updateTrimBounds from overriding this range.
    videoTrimEnd = stop
    player.setRange(start, stop)
  }

  /**
   * Resets the player time boundaries to the range of the [trimSettings]
   * [videoTrimStart] = 0 ; [videoTrimEnd] = -1
   */
  fun resetTrim() {
    videoTrimStart = 0
    // An end of -1 lets updateTrimBounds apply trimSettings again on later trim events.
    videoTrimEnd = -1
    player.setRange(trimSettings.startTime, trimSettings.endTimeInNano)
  }

  //------------------- Java Helper Legacy ---------------------------------------------------------

  @Deprecated(
    "Replaced by durationInNano",
    ReplaceWith("durationInNano")
  )
  val duration: Long by ::durationInNano

  @Deprecated(
    "Replaced by frameTimeInNano",
    ReplaceWith("frameTimeInNano")
  )
  val presentationTimeInNano: Long by ::framePresentationTimeInNano

  @Deprecated(
    "Replaced by seekTimeInNanoseconds",
    ReplaceWith("seekTimeInNano")
  )
  val requestedSeekTime: Long by ::seekTimeInNano

  //----------------- Constants -------------------------------------------------------------------
  @ConstantsHolder
  object Event {
    const val TAG = "VideoState"

    /**
     * Dispatched when the next frame is requested.
     */
    const val REQUEST_NEXT_FRAME = "VideoState.REQUEST_NEXT_FRAME"

    /**
     * Dispatched when a seek is requested.
     */
    const val REQUEST_SEEK = "VideoState.REQUEST_SEEK"

    /**
     * This is set when the current presentation time has changed itself  [presentationTime].
     */
    const val PRESENTATION_TIME = "VideoState.PRESENTATION_TIME"

    /**
     * This is set when start seeking.
     */
    const val SEEK_START = "VideoState.SEEK_START"

    /**
     * This is set when finishing the current seeking.
     */
    const val SEEK_STOP = "VideoState.SEEK_STOP"
    /**
     * This is set when starting the video playback.
     */
    const val VIDEO_START = "VideoState.VIDEO_START"
    /**
     * This is set when stopping the video playback.
     */
    const val VIDEO_STOP = "VideoState.VIDEO_STOP"

    /**
     * This is set when a video part is selected.
     */
    const val VIDEO_SELECTED = "VideoState.VIDEO_SELECTED"

    /**
     * This is set when the video is ready for the first playback action.
     */
    const val VIDEO_READY = "VideoState.VIDEO_READY"

    /**
     * This is set when the assigned video source is broken and not playable.
     */
    const val VIDEO_BROKEN = "VideoState.VIDEO_BROKEN"

    /**
     * This is set when the broken video belongs to the loaded source.
     */
    const val SOURCE_VIDEO_BROKEN = "VideoState.SOURCE_VIDEO_BROKEN"
  }
  //----------------- Constants End ---------------------------------------------------------------
}
