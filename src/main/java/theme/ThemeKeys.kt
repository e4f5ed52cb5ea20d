/*
 * Exposes the trim slider's styleable indices under readable names; @JvmField makes each one a
 * plain static field of the nested Slider object for Java callers.
 */
package theme

import uiresources.R

/**
 * The themed attributes that code sets on a widget through its theme reader, by styleable index.
 */
object ThemeKeys {
  /** Keys of the trim slider (TrimSlider.themeReader). */
  object Slider {
    @JvmField val ADVANCED_INFORMATION_MODE = R.styleable.TrimSlider_advancedInformationMode
    @JvmField val SHOW_TIME_IN_MIN_LABEL = R.styleable.TrimSlider_showTimeInMinLabel
    @JvmField val ENABLE_ZOOM = R.styleable.TrimSlider_autoZoomEnabled
    @JvmField val SHOW_PLAYBACK_CONTROLS = R.styleable.TrimSlider_showPlaybackControls
    @JvmField val SHOW_FRAME_HANDLES = R.styleable.TrimSlider_showFrameHandles
  }
}
