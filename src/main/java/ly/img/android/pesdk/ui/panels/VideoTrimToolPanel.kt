/*
 * Tool panel for trimming a video. It binds a trim slider, a play toggle and two time labels from
 * its layout and keeps them in step with VideoState and TrimSettings, which it takes from the
 * state handler when it is built. onAttached has to run before the update methods can change
 * anything: until then the view fields are null and every update is skipped through safe calls.
 * The play toggle starts or stops playback based on VideoState.isPlaying, and
 * updatePlayButtonState copies that flag back to the button. updateTimeLabels converts the
 * playback position and the trimmed length from nanoseconds into minutes and seconds.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.annotation.Keep

import layout.ViewAnimatorListener as ViewVisibilityListener

import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider

import app.sdkcore.FeatureFlag

import events.SourceAnnotation

import androidx.annotation.MainThread

import videotrim.R

import kotlin.math.floor

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  /**
   * Both state objects are looked up by class once, at construction, and are read again on every
   * label or button update.
   */
  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

  override fun getLayoutResource(): Int = LAYOUT_RES

  final override fun feature(): FeatureFlag {
    return FeatureFlag.TRIM
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
    return arrayOf(TrimSettings::class.java)
  }

  /**
   * View references stay null until onAttached finds them, so any update before attachment, or
   * with a view missing from the layout, is skipped by the safe calls.
   */
  private var positionText: TextView? = null

  private var durationText: TextView? = null

  private var playButton: ToggleButton? = null

  private var trimSlider: TrimSlider? = null

  @SourceAnnotation("LoadState.SOURCE_INFO", doInitCall = false)
  @MainThread
  open fun refreshTrimSlider() {
    // Only passes the call on to the slider's resetTimeView, and does nothing while the slider is
    // unbound.
    trimSlider?.resetTimeView()
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    durationText = panelView.findViewById(R.id.imgly_tool_trim_duration)
    positionText = panelView.findViewById(R.id.imgly_tool_trim_position)
    trimSlider = panelView.findViewById(R.id.imgly_tool_trim_slider)

    playButton = panelView.findViewById<ToggleButton>(R.id.imgly_tool_trim_play)?.also {
      it.setOnClickListener {
        // The choice follows VideoState.isPlaying rather than the toggle's own checked state, so a
        // click always asks for the opposite of the actual playback state.
        if (videoState.isPlaying) {
          videoState.stopVideo()
        } else {
          videoState.startVideo()
        }
      }
    }
  }

  override fun onDetached() {

  }

  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(ViewVisibilityListener(panelView))
      // The duration is zero when the current tool id is already this panel's TOOL_NAME, so the
      // panel appears at once. Any other tool id gives a 300 ms fade-in and a slide up from one
      // panel height below.
      duration = if (stateHandler.getStateModel(UiStateMenu::class).currentToolId == TOOL_NAME) 0L else 300L
    }
  }

  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(ViewVisibilityListener(panelView))
      duration = 300L
    }
  }

  @SourceAnnotation(value = ["VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME"])
  @MainThread
  open fun updateTimeLabels() {
    // A negative presentation time is clamped to 0 so the position label never shows a negative
    // time.
    val currentPositionInNanoSecond = videoState.presentationTime
      .coerceAtLeast(0L)

    // A negative end time falls back to the full video duration.
    val endTime = if (trimSettings.endTime < 0) {
      videoState.durationInNano
    } else {
      trimSettings.endTime
    }

    // Clamped so that an end before the start gives 0. For example, endTime -1, a 90 s video and
    // startTime 10 s give 80 s, shown as 1 min 20 s.
    val currentDurationInNanoSecond = (endTime - trimSettings.startTime)
      .coerceAtLeast(0L)

    positionText?.also { positionText: TextView ->
      val positionInSeconds = (currentPositionInNanoSecond / 1_000_000_000.0).toLong()
      val positionInSecondsFloat = positionInSeconds.toFloat()
      val minutes = floor(positionInSecondsFloat / 60).toLong()
      val seconds = (positionInSecondsFloat - 60 * minutes).toLong()
      positionText.text = positionText.resources.getString(R.string.imgly_tool_trim_position_format, minutes, seconds)
    }

    durationText?.also { durationText: TextView ->
      val positionInSeconds = (currentDurationInNanoSecond / 1_000_000_000.0).toLong()
      val positionInSecondsFloat = positionInSeconds.toFloat()
      val minutes = floor(positionInSecondsFloat / 60).toLong()
      val seconds = (positionInSecondsFloat - 60 * minutes).toLong()
      durationText.text = durationText.resources.getString(R.string.imgly_tool_trim_duration_format, minutes, seconds)
    }

  }

  @SourceAnnotation(value = ["VideoState.VIDEO_START", "VideoState.VIDEO_STOP"])
  @MainThread
  open fun updatePlayButtonState() {
    // Sets the toggle's checked state from VideoState.isPlaying so the button matches playback
    // after a start or a stop.
    playButton?.also { playButton: ToggleButton ->
      playButton.isChecked = videoState.isPlaying
    }
  }

  companion object {
    /**
     * Compared against UiStateMenu.currentToolId in createShowAnimator to skip the show animation.
     */
    const val TOOL_NAME: String = "imgly_tool_trim"

    val LAYOUT_RES: Int = R.layout.imgly_panel_tool_trim
  }
}
