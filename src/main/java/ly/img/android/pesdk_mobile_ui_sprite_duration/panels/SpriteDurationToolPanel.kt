/*
 * Tool panel for setting when the selected sprite layer starts and ends on the video timeline. On
 * attach it remembers whether the video was playing and stops it. It then fills a quick-option
 * list whose play/pause, undo and redo items drive VideoState and the panel's local history, and
 * on detach playback resumes only if it had been running. The trim slider found in preAttach has
 * zoom enabled, and its controls are disabled while the video plays. Changes to sprite, trim or
 * composition timing are saved as local LayerListSettings history, and history or playback events
 * refresh the enabled flags of the toggle items.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import layout.ViewAnimatorListener as PanelVisibilityListener

import events.SourceAnnotation

import resources.SpriteDurationStrings.Ids
import resources.SpriteDurationStrings.Layout

import androidx.annotation.MainThread

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider

import theme.ThemeKeys.Slider

/**
 * @suppress
 */
@Keep
open class SpriteDurationToolPanel
@Keep
constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  companion object {
    @JvmField
    val TOOL_ID = "imgly_tool_sprite_duration"
    private val LAYOUT = Layout.PANEL
    /**
     * These ids are matched against OptionItem ids from uiConfig's quick option list, both in the
     * click listener and in onMenuChanged.
     */
    const val OPTION_PLAY_PAUSE = 0
    const val OPTION_UNDO = 1
    const val OPTION_REDO = 2
  }

  // Stays null if the layout has no view with the trim slider id, so every use goes through a safe
  // call.
  private var trimView: TrimSpriteSlider? = null
  private val videoState: VideoState = stateHandler.getStateModel(VideoState::class)
  private val uiConfig: UiConfigSpriteDuration = stateHandler.getStateModel(UiConfigSpriteDuration::class)
  // Set in onAttached before playback is stopped, so onDetached can restore the state the user had
  // before the panel opened.
  var videoWasInitiallyPlayed: Boolean = false
  private var quickListAdapter = ItemAdapter()

  override fun getHistorySettings(): Array<Class<LayerListSettings>> = arrayOf(LayerListSettings::class.java)

  // The same level is passed to canUndo and canRedo, so the undo and redo toggles follow this
  // panel's history level.
  override fun getHistoryLevel(): Int = -2

  override fun getLayoutResource(): Int = LAYOUT

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    // The theme value is set here, before onAttached runs, so zoom is turned on before the panel
    // is used.
    trimView = view.findViewById<TrimSpriteSlider>(Ids.TRIM_SLIDER).also {
      it?.themeReader?.setValue(Slider.ENABLE_ZOOM, true)
    }
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    videoWasInitiallyPlayed = videoState.isPlaying
    // Stopping playback on open means the slider starts with its controls enabled, because
    // onPlayStateChanged and the play/pause handler both set them to the opposite of isPlaying.
    videoState.stopVideo()

    panelView.findViewById<HorizontalListView>(Ids.QUICK_LIST)?.also { listView ->
      quickListAdapter.setDataSource(createQuickOptionList())
      quickListAdapter.setItemClickListener {
        // Items that are not OptionItems map to -1, which matches no branch and so does nothing.
        when ((it as? OptionItem)?.id ?: -1) {
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) videoState.stopVideo() else videoState.startVideo()
            // Reads isPlaying again after toggling, so the controls are locked while the video
            // runs and free while it is stopped.
            trimView?.controlsEnabled = !videoState.isPlaying
          }
          OPTION_UNDO -> undoLocalState()
          OPTION_REDO -> redoLocalState()
        }
      }
      listView.adapter = quickListAdapter
    }
  }

  override fun onDetachPrevented(isCancel: Boolean?) {
    super.onDetachPrevented(isCancel)
    // When detaching is blocked, the close request is passed on to UiStateMenu instead of leaving
    // the panel open with no action.
    stateHandler.getStateModel(UiStateMenu::class).onCloseClicked()
  }

  override fun onDetached() {
    if (videoWasInitiallyPlayed) {
      videoState.startVideo()
    }
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet().apply {
      // The panel fades in from alpha 0 while sliding up from one panel height below its place, so
      // a 200 px panel starts at translationY 200 and ends at 0 after 300 ms.
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(PanelVisibilityListener(panelView))
      duration = 300
    }
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet().apply {
      // Mirrors the show animation: fades to 0 and slides down by the panel height.
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(PanelVisibilityListener(panelView))
      duration = 300
    }
    return animatorSet
  }

  open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfig.quickOptionListTrimView
  }

  @MainThread
  @SourceAnnotation(value = [
    "HistoryState.UNDO",
    "HistoryState.REDO",
    "HistoryState.HISTORY_CREATED",
    "VideoState.VIDEO_START",
    "VideoState.VIDEO_STOP"
  ])
  open fun onMenuChanged(historyState: HistoryState) {
    // If no data source is set yet, an empty list is used and nothing is updated.
    for (item in quickListAdapter.dataSource ?: listOf<Any?>()) {
      if (item is ToggleOption) {
        item.setEnabled(when (item.id) {
          // For play/pause, the enabled flag shows the toggle state, which is true while playing,
          // not whether the item can be clicked.
          OPTION_PLAY_PAUSE -> videoState.isPlaying
          OPTION_UNDO -> historyState.canUndo(historyLevel)
          OPTION_REDO -> historyState.canRedo(historyLevel)
          else -> true
        })
        quickListAdapter.notifyItemChanged(item)
      }
    }
  }

  @SourceAnnotation(value = ["VideoState.VIDEO_START", "VideoState.VIDEO_STOP"])
  fun onPlayStateChanged() {
    trimView?.controlsEnabled = !videoState.isPlaying
  }

  @SourceAnnotation(value = [
    "SpriteLayer.START_TIME",
    "SpriteLayer.END_TIME",
    "TrimSettings.START_TIME",
    "TrimSettings.END_TIME",
    "VideoCompositionSettings.VIDEO_START_TIME",
    "VideoCompositionSettings.VIDEO_LIST_CHANGED"
  ], ignoreReverts = true, triggerDelay = 100, doInitCall = false)
  fun onSettingsChangedEvents() {
    // Each listed timing change is stored as a local history step, which the undo and redo items
    // then walk through.
    saveLocalState()
  }

}
