/*
 * Exports the edited video as a chunked save operation, choosing at start between a fast-trim
 * exporter that copies one clip's range and a frame encoder that receives rendered tiles one by
 * one. startExport must run first: it resolves output size, frame rate and bit rate, builds
 * videoEncoder and switches on the progress loop. processChunk then drives whichever encoder was
 * chosen until it returns DONE, and finishingExport closes it. If fast trim throws
 * IllegalStateException, allowFastTrim is cleared and startExport runs again so the export
 * continues through the frame path. Progress is reported from the main thread for as long as
 * progressUpdateEnabled stays true.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.net.Uri
import androidx.annotation.Keep
import app.audio.MultiClipVideoEncoder
import app.audio.FrameSink as VideoEncoder
import app.audio.VideoExporter
import export.ChunkOperation
import export.ChunkOperation.ChunkPhase
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ThreadUtils
import render.surface.BaseLayer

@Keep
public class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) :
  ChunkOperation(saveOperation) {
  private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  /**
   * Both values are in the unit of the trim times; progressTime counts from the trim start, so it
   * is relative, not absolute.
   */
  public var progressDuration: Long = 0L
  public var progressTime: Long = 0L

  private lateinit var videoEncoder: VideoEncoder
  private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }
  private val progressState: ProgressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }
  private val transformSettings: TransformSettings by lazy {
    stateHandler.getStateModel(TransformSettings::class.java)
  }
  private val videoSaveSettings: VideoEditorSaveSettings by lazy {
    stateHandler.getStateModel(VideoEditorSaveSettings::class.java)
  }
  private val videoCompositionSettings: VideoCompositionSettings by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }
  /**
   * Starting the loop only on a false-to-true change stops a second set to true from adding a
   * second self-reposting loop.
   */
  public var progressUpdateEnabled: Boolean = false
    set(value) {
      if (value && !field) {
        field = true
        doUpdateProgress()
      } else {
        field = value
      }
    }

  /**
   * Cleared after fast trim fails, so the retried startExport picks the frame encoder; nothing in
   * this class sets it back to true.
   */
  private var allowFastTrim: Boolean = true
  /**
   * Holds the last tile handed to the encoder, so an interrupt can pass it back to the preview.
   */
  private var previewTexture: BaseLayer? = null
  private var exportWidth: Int = 0
  private var exportHeight: Int = 0
  private var exportFPS: Int = 0

  /**
   * Each run posts itself again to the main thread, so progress keeps updating until
   * progressUpdateEnabled becomes false.
   */
  private fun doUpdateProgress() {
    if (progressUpdateEnabled) {
      ThreadUtils.runOnMainThread {
        val startTime: Long = trimSettings.startTime

        // A trim end of zero or less means untrimmed: start 2 s with end 0 on a 10 s video gives a
        // duration of 8 s.
        val endTime: Long = trimSettings.endTime.takeIf { it > 0 } ?: videoState.durationInNano

        // Kept at least 1 so the reported duration is never zero.
        progressDuration = (endTime - startTime).coerceAtLeast(1L)

        progressState.updateExportProgress(
          0,
          progressDuration,
          progressTime
        )
        doUpdateProgress()
      }
    }
  }

  @Keep
  override fun finishingExport() {
    videoEncoder.finish()
    // A fast trim ends without the check that stops the progress loop in the frame branch.
    progressUpdateEnabled = false
  }

  @Keep
  override fun interruptChunkBench() {
    // A fast-trim exporter is not released here; only the frame encoder is.
    if (!videoEncoder.isFastTrimMode())
      videoEncoder.release()

    if (previewTexture != null) {
      previewTexture?.let { updatePreviewTexture(it) }
      previewTexture = null
    }
  }

  override fun onGlContextCreated() {
    super.onGlContextCreated()

    // The lateinit check avoids an access error when the GL context appears before startExport has
    // built the encoder.
    if (this::videoEncoder.isInitialized) {
      val videoEncoder = videoEncoder
      if (videoEncoder is MultiClipVideoEncoder) {
        videoEncoder.onGlContextCreated()
      }
    }
  }

  @Keep
  override fun processChunk(iterationStep: Int): ChunkPhase {
    val startTime: Long = trimSettings.startTime

    // The fast-trim exporter does all its copying inside this single call and ends the operation
    // with DONE.
    if (videoEncoder.isFastTrimMode()) {
      try {
        // Fast trim: advance until the encoder reports a negative time
        while (true) {
          val presentationTime = videoEncoder.getPresentationTime()
          if (presentationTime < 0) break
          progressTime = presentationTime - startTime
        }
      } catch (e: IllegalStateException) {
        // The retry builds a new encoder with fast trim off; PROCESSING keeps the operation
        // running on it.
        allowFastTrim = false
        startExport()
        return ChunkPhase.PROCESSING
      }
      return ChunkPhase.DONE
    } else {
      if (videoState.isPreviewUpdatePending) {
        val originalWorkRect: MultiRect = showState.fillCropRect(MultiRect.obtain())
        val tile: BaseLayer? = requestTile(originalWorkRect)
        originalWorkRect.recycle()
        // With no tile yet, INIT_PHASE is returned so this step can run again later.
        if (tile == null) {
          return ChunkPhase.INIT_PHASE
        } else {
          previewTexture = tile
          progressTime = videoState.presentationTime

          videoEncoder.addFrame(tile)

          // Asking for the next frame after adding this one keeps frames in order; the loop ends
          // once no preview update is pending.
          videoState.requestNextFrame()
          return ChunkPhase.PROCESSING
        }
      } else {
        progressUpdateEnabled = false
        return ChunkPhase.DONE
      }
    }
  }

  @Keep
  override fun startChunkBench() {
    if (!videoEncoder.isFastTrimMode())
      videoEncoder.clearFrame()
  }

  @Keep
  override fun startExport() {
    // Size order: transform export size, then the crop rect if no output size is set, otherwise
    // the configured output size.
    if (!transformSettings.getExportSize().isZero) {
      exportWidth = transformSettings.getExportSize().width
      exportHeight = transformSettings.getExportSize().height
    } else if (videoSaveSettings.getOutputSize().isZero) {
      val area: MultiRect = showState.fillCropRect(MultiRect.obtain())

      exportWidth = area.getWidth().roundToInt()
      exportHeight = area.getHeight().roundToInt()
      area.recycle()
    } else {
      exportWidth = videoSaveSettings.getOutputSize().width
      exportHeight = videoSaveSettings.getOutputSize().height
    }
    // An fps of -1 means take the source frame rate, or 60 if unknown; toInt truncates, so 29.97
    // becomes 29.
    exportFPS = run {
      val value = videoSaveSettings.fps
      if (value != -1) {
        return@run (value)
      } else {
        val videoSource: VideoSource? = loadState.videoSource
        return@run (videoSource?.fetchFormatInfo()?.frameRate ?: 60.0)
      }
    }.toInt()
    try {
      val parts = videoCompositionSettings.getParts()
      val output: Uri = saveState.outputUri
          ?: throw RuntimeException("SaveState outputUri must be set")

      val startTime: Long = trimSettings.startTime
      // End falls back from the trim end to the video duration to the last part's end, skipping
      // values of zero or less.
      val endTime: Long = (
        trimSettings.endTime.takeIf { it > 0 }
          ?: videoState.durationInNano.takeIf { it > 0L }
          ?: parts.last().endTime
      )
      // Bit rate order: per-pixel rate, then an explicit positive rate, then one scaled from the
      // first part's source, then a fixed per-pixel default.
      val bitRate: Int = run {
        videoSaveSettings.getBitRatePerPixel()?.let {
          return@run ((it * exportWidth * exportHeight * exportFPS).roundToInt())
        }

        videoSaveSettings.getBitRate().takeIf { it > 0 }?.let {
          return@run (it)
        }

        val defaultBitRate: Int? = run {
          val firstVideoPart = parts.firstOrNull()

          firstVideoPart?.videoSource
              ?.let { source: VideoSource ->
                val sourceBitRate = source.fetchBitrate()
                val info = source.fetchFormatInfo()
                (if (sourceBitRate > 0 && info != null) {
                  // bitRate from video is relativ to its size and frame rate so to get the current target bit rate use: sourceBitRate * targetPixelPerSecond / basePixelPerSecond
                  (sourceBitRate / (info.width * info.height.toDouble()) / info.frameRate * exportWidth * exportHeight * exportFPS).roundToInt()
                } else {
                  -1
                })
              }?.takeIf { it > 0 }
        }

        defaultBitRate?.let { return@run (it) }

        // default if none was found
        val defaultBPPS = 0.08f
        // For 1920x1080 at 30 fps: 0.08 * 1920 * 1080 * 30 = 4,976,640 bits per second.
        return@run ((defaultBPPS * exportWidth * exportHeight * exportFPS).roundToInt())
      }

      val format: String = saveState.resolveFormat.containerName
      val audioTrack: Int = videoSaveSettings.getAudioTrack()

      // A source of type EMPTY blocks fast trim.
      val targetRotation = loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY

      // Fast trim needs the flag still set, permission from the settings, no edits that count as
      // modifications, and a source that is not EMPTY.
      val useFastTrim = allowFastTrim && videoSaveSettings.isFastTrimAllowed()
          && !saveState.hasModifications(videoSaveSettings.isFastTrimAllowed())
          && !targetRotation

      // Fast trim applies only to a single part; its range is clipped to that part, so start 1 s
      // and end 20 s on a part spanning 3 s to 15 s copies 3 s to 15 s.
      videoEncoder = if (parts.size == 1 && useFastTrim) {
        val part0 = parts[0]
        VideoExporter(
          sourceVideo = part0.videoSource,
          outputUri = output,
          rotation = loadState.videoSource?.fetchFormatInfo()?.rotation ?: 0,
          width = exportWidth,
          height = exportHeight,
          frameRate = exportFPS,
          bitRate = bitRate,
          startAtNanos = maxOf(startTime, part0.startTime),
          endAtNanos = minOf(endTime, part0.endTime),
          fastTrimMode = useFastTrim,
          allowMetaTagRotation = videoSaveSettings.isMetaTagRotationAllowed()
        )
      } else {
        MultiClipVideoEncoder(
          stateHandler = stateHandler,
          output = output,
          targetWidth = exportWidth,
          targetHeight = exportHeight,
          targetFrameRate = exportFPS,
          targetBitRate = bitRate,
          format = format,
          startTime = startTime,
          endTime = endTime,
          audioTrack = audioTrack,
          trimmedFastTrim = trimSettings.isTrimmedFastTrim(),
          metaTagRotationAllowed = videoSaveSettings.isMetaTagRotationAllowed()
        )
      }
    } catch (e: IllegalStateException) {
      // With fast trim already off, the failure is not from fast trim, so it is rethrown instead
      // of retried.
      if (!allowFastTrim)
        throw e

      allowFastTrim = false
      // The retry runs at most once, because allowFastTrim is now false.
      startExport()
    }

    // Starts the progress loop; after a retry the nested call has already set it, and the setter
    // guard then starts no second loop.
    progressUpdateEnabled = true
  }
}
