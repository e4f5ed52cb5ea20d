/*
 * Trim slider that edits the start and end time of the selected sprite layer instead of the video
 * trim. Its getter and setter lambdas map thumb positions to SpriteLayerSettings, bounded by the
 * TrimSettings range, and the playhead seeks VideoState. Settings are read through lazy providers
 * that use this view as the StateHandlerProvider.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet

import app.layout.clamp as flexClamp
import app.time.maxLong
import app.time.minLong

import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider

import theme.ThemeKeys.Slider

open class TrimSpriteSlider(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
  TrimSlider(context, attrs, defStyleAttr) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context) : this(context, null, 0)

  private val layerSettings by lazy(LayerListSettingsProvider(this))
  private val trimSettings by lazy(TrimSettingsProvider(this))
  private val videoState by lazy(VideoStateProvider(this))

  /**
   * Null when no layer is selected or the selected layer is not a sprite, so every setter below
   * then does nothing.
   */
  private val spriteTrimSettings: SpriteLayerSettings?
    get() = layerSettings.selectedLayer as? SpriteLayerSettings

  init {
    checkLimits = false

    themeReader.setValues(
      Slider.SHOW_PLAYBACK_CONTROLS to false,
      Slider.SHOW_FRAME_HANDLES to true,
      Slider.ADVANCED_INFORMATION_MODE to true,
      Slider.SHOW_TIME_IN_MIN_LABEL to false
    )
    // Reading trimSettings here forces its lazy lookup while the view is being built.
    minVisibleTimeInNano = trimSettings.startTime
    maxVisibleTimeInNano = trimSettings.endTimeInNano
    // With no sprite selected, 0 is combined with the trim start through maxLong.
    getStartTimeInNanoseconds = { (spriteTrimSettings?.startTimeInNano ?: 0L) maxLong trimSettings.startTime }
    setStartTimeInNanoseconds = {
      // The start may be moved up to one second before the current end.
      spriteTrimSettings?.startTimeInNano =
          (it - singleFrameDuration + 1)
            .flexClamp(trimSettings.startTime,
              trimSettings.endTimeInNano minLong (endTimeInNanoseconds - 1000000000L maxLong 0L)
            )
    }


    getCurrentTimeInNanoseconds = { videoState.timeInNano }
    setCurrentTimeInNanoseconds = { time ->
      time.flexClamp(trimSettings.startTime, trimSettings.endTimeInNano).also {
        // The time is mapped into the selected video's local time when there is one, then shifted
        // by one frame minus 1 ns before seeking.
        videoState.requestSeek((selectedVideo?.toLocalTime(it) ?: it) + singleFrameDuration - 1)
      }
    }
    getEndTimeInNanoseconds = getEnd@{
      // -1 marks both no sprite selected and a negative sprite end, and in either case the end of
      // the trim range is used.
      val endTime = spriteTrimSettings?.endTime ?: -1L
      if (endTime < 0L) return@getEnd trimSettings.endTimeInNano
      return@getEnd endTime minLong trimSettings.endTimeInNano
    }
    setStartAndDuration = { start: Long, duration: Long ->
      val startTime = start.flexClamp(trimSettings.startTime, trimSettings.endTimeInNano - duration)
      spriteTrimSettings?.apply {
        startTimeInNano = startTime
        endTime = startTime + duration
      }
    }
    setEndTimeInNanoseconds = {
      spriteTrimSettings?.apply {
        endTime = (it).flexClamp(
          this@TrimSpriteSlider.trimSettings.startTime maxLong this@TrimSpriteSlider.startTimeInNanoseconds,
          this@TrimSpriteSlider.trimSettings.endTimeInNano
        )
      }
    }
    onSeekDone = {
      if (it == TrimSlider.Thumb.END) {
        spriteTrimSettings?.apply {
          // After the end thumb is released, the video seeks to 1 ns before the sprite's end time.
          videoState.requestSeek(endTime - 1)
        }
      }
    }
  }

  override fun formatTime(timeInNanoseconds: Long): String {
    // Labels are relative to the trim start, so with the trim starting at 2 s, a time of 5 s is
    // shown as 3 s.
    return super.formatTime(timeInNanoseconds - trimSettings.startTime)
  }
}
