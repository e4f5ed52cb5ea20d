/*
 * Shows the controls for an attached audio overlay: a horizontal list of quick options that
 * toggles playback or removes the track, a volume slider, and a text view with the track's title
 * and artist. preAttach wires the title view and the slider. onAttached then fills the option
 * list, and pushes the audio gallery tool if no track is set. Event handlers update the toggle
 * items on playback and history events and refresh the title when a track is selected. They also
 * slide the panel in or out whenever the tool stack changes.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import androidx.annotation.CheckResult
import androidx.annotation.MainThread
import events.SourceAnnotation as Subscribe
import layout.ViewAnimatorListener as PanelAnimatorListener
import app.resources.AudioStrings
import app.sdkcore.FeatureFlag

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(
        stateHandler
    ) {

    /**
     * The state objects are looked up once at construction, and all later reads and writes by this
     * panel go through these references.
     */
    val videoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    val videoState = stateHandler[VideoState::class]
    val uiStateMenu = stateHandler[UiStateMenu::class]
    val loadState = stateHandler[LoadState::class]
    val uiConfigAudio = stateHandler[UiConfigAudio::class]

    private var optionAdapter = ItemAdapter()
    /**
     * Stays null until onAttached builds the list, and onMenuChanged returns early while it is
     * null.
     */
    private var optionItems: ArrayList<OptionItem>? = null
    /**
     * Holds the last show or exit animation started by onToolStackChanged, so that animation can
     * be cancelled before the next one starts.
     */
    private var currentAnimator: Animator? = null
    private var titleView: TextView? = null
    private var seekSlider: SeekSlider? = null

    override fun getLayoutResource() = LAYOUT_RESOURCE

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // If the layout has no option list, no options are created and optionItems stays null.
        val optionList = panelView.findViewById<HorizontalListView>(AudioStrings.Ids.option_list)

        optionList?.apply {
            // The list is kept so onMenuChanged can update the toggle states later, and the same
            // list backs the adapter.
            optionItems = createQuickOptionList()
            optionAdapter.setDataSource(optionItems!!)
            // Clicks go to the companion's onOptionClicked together with this panel, which gives
            // that function access to the state objects.
            optionAdapter.setItemClickListener { onOptionClicked(this@AudioOverlayOptionsToolPanel, it) }
            setAdapter(optionAdapter)
        }

        // With no track selected, the gallery tool is pushed on top so the user picks a track
        // first, and createShowAnimator hides this panel in that case.
        if (audioOverlaySettings.audioTrack == null) {
            uiStateMenu.pushToolById("imgly_tool_audio_gallery")
        }
    }

    /**
     * When a detach has been refused, the close request is still passed on to UiStateMenu.
     */
    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        stateHandler[UiStateMenu::class].onCloseClicked()
    }

    @MainThread
    @Subscribe(
        value = [
            "HistoryState.UNDO",
            "HistoryState.REDO",
            "HistoryState.HISTORY_CREATED",
            "TrimSettings.MUTE_STATE",
            "VideoState.VIDEO_START",
            "VideoState.VIDEO_STOP"]
    )
    /**
     * Every ToggleOption is set enabled only if it is the play toggle and the video is playing.
     * For example, a VIDEO_STOP event turns the play toggle off, and any other toggle is always
     * off.
     */
    open fun onMenuChanged(@Suppress("UNUSED_PARAMETER") historyState: HistoryState) {
        for (item in optionItems ?: return) {
            if (item is ToggleOption) {
                item.setEnabled(item.id == ACTION_TOGGLE_PLAY && videoState.isPlaying)
                optionAdapter.notifyItemChanged(item)
            }
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // The panel is set to GONE when no track is set, so it does not show behind the gallery.
        panelView.visibility = if (audioOverlaySettings.audioTrack == null) View.GONE else View.VISIBLE

        val alpha = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f)
        // The panel slides up from one panel height below its resting place while it fades in, so
        // a panel 200 px tall starts at translationY 200.
        val translate =
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)

        val set = AnimatorSet()
        set.playTogether(alpha, translate)
        set.addListener(PanelAnimatorListener(panelView))
        // The show animation runs for 300 ms, against 600 ms for the exit animation.
        set.duration = 300
        return set
    }


    override fun createExitAnimator(panelView: View): Animator {
        // The fade starts from the current alpha, so a show animation cut off halfway fades out
        // from where it stopped.
        val alpha = ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f)
        val translate = ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())

        val set = AnimatorSet()
        set.playTogether(alpha, translate)
        set.addListener(PanelAnimatorListener(panelView))
        set.duration = 600
        return set
    }

    /**
     * Builds the label on the main thread. If both title and artist are present, they are combined
     * through title_artist_format. If one is missing, the other is shown alone, and if both are
     * missing the text is set to null.
     */
    private class TitleArtistUpdater(val title: String?,
                                     val artist: String?,
                                     val view: TextView) :
        ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
            view.text = when {
                title == null || artist == null -> title ?: artist
                else -> view.resources.getString(AudioStrings.Strings.title_artist_format, title, artist)
            }
        }
    }

    @CheckResult
    @Subscribe(
        doInitCall = false,
        value = ["AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"]
    )
    /**
     * Runs when a track is selected and once from preAttach, and does nothing before titleView is
     * found. Empty strings are turned into null so they count as missing, so an empty title with a
     * non-empty artist shows the artist alone.
     */
    fun updateAudioInfo() {
        val view = titleView ?: return
        val audioTrack = audioOverlaySettings.audioTrack

        TitleArtistUpdater(
            audioTrack?.fetchTitle()?.takeIf { it.isNotEmpty() }, audioTrack?.fetchArtist()?.takeIf { it.isNotEmpty() },
            view
        ).invoke()
    }

    override fun onDetached() {}

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        // The text is cleared first so no old text shows before updateAudioInfo fills it in.
        titleView = view.findViewById<TextView>(AudioStrings.Ids.audio_title)?.apply {
            text = ""
        }

        updateAudioInfo()

        seekSlider = view.findViewById<SeekSlider>(AudioStrings.Ids.volume_slider)?.apply {
            // The tooltip reads neutral at 0, negative below 0 and positive above 0, using
            // getSliderLabel.
            tooltipFormatter = SeekSlider.SeekSliderTooltipFormatter { value -> getSliderLabel(view, value) }
        }?.apply {
            // The range is -1 to 1, with 0 as both the snap point and the neutral start, and the
            // slider starts at the stored overlay volume.
            min = -1f
            max = 1f
            setSnapValue(0f)
            neutralStartPoint = 0f
            value = audioOverlaySettings.volume
            setOnSeekBarChangeListener(object : SeekSlider.SeekSliderListener {
                override fun onValueCommitted(slider: SeekSlider?, value: Float) {
                }

                override fun onValueChanging(slider: SeekSlider?, value: Float) {
                    // The volume is written on every drag step rather than on commit, which is why
                    // onValueCommitted is empty.
                    audioOverlaySettings.volume = value
                }
            })
        }
    }

    @MainThread
    @Subscribe(
        doInitCall = false,
        ignoreReverts = true,
        value = [
            "UiStateMenu.TOOL_STACK_CHANGED",
            "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"]
    )
    /**
     * Runs on tool stack changes and on track selection, but not when registered and not for
     * reverts. The running animation is cancelled first so two animations do not both drive alpha
     * and translation. The panel then shows if it is the current tool and exits otherwise.
     */
    fun onToolStackChanged(menu: UiStateMenu) {
        // There is nothing to animate until the panel view exists.
        val safeView = toolView ?: return

        currentAnimator?.cancel()

        currentAnimator = when (menu.currentToolPanel) {
            this -> createShowAnimator(safeView)
            else -> createExitAnimator(safeView)
        }.also {
            it.start()
        }

    }

    override fun canDetach(): Boolean {
        // Only blocked when there are no parts and the video source is empty
        videoCompositionSettings.readParts {
            // This return leaves canDetach directly from inside the readParts block, so the parts
            // list is read within that block.
            return videoCompositionSettings.getParts().isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        }
    }

    /**
     * An empty array means this panel reports no settings to the history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>>? = emptyArray()

    override fun isCancelable(): Boolean = false

    final override fun feature() = FeatureFlag.AUDIO

    /**
     * Subclasses can override this to supply another option list, and the default comes from
     * UiConfigAudio.
     */
    open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfigAudio.quickOptionList

    companion object {
        @JvmField
        val LAYOUT_RESOURCE = AudioStrings.Layout.audio_overlay_options_panel
        const val TOOL_ID = "imgly_tool_audio_overlay_options"
        /**
         * These ids are matched against OptionItem.id in onOptionClicked and onMenuChanged.
         */
        const val ACTION_TOGGLE_PLAY = 0
        const val ACTION_REMOVE = 1

        private fun getSliderLabel(view: View, value: Float) = when {
            value == 0f -> view.resources.getString(AudioStrings.Strings.slider_label_neutral)
            value < 0f -> view.resources.getString(AudioStrings.Strings.slider_label_negative)
            else -> view.resources.getString(AudioStrings.Strings.slider_label_positive)
        }

        /**
         * Items that are not OptionItems are ignored. Remove clears the track, sets the start time
         * to 0 and the volume to 0f, and then resets the tool stack.
         */
        private fun onOptionClicked(panel: AudioOverlayOptionsToolPanel, info: DataSourceInterface) {
            when ((info as? OptionItem)?.id ?: return) {
                ACTION_TOGGLE_PLAY -> {
                    if (panel.videoState.isPlaying) {
                        panel.videoState.stopVideo()
                    } else {
                        panel.videoState.startVideo()
                    }
                }
                ACTION_REMOVE -> {
                    panel.audioOverlaySettings.audioTrack = null
                    panel.audioOverlaySettings.startTime = 0
                    panel.audioOverlaySettings.volume = 0f
                    panel.uiStateMenu.resetToolStack()
                }
            }
        }
    }
}
