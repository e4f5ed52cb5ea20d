/*
 * Drives the panel for trimming one part of the video composition, the part held as
 * VideoState.selectedVideo. preAttach hands that part to the TrimSlider, onAttached builds the
 * quick-option bar, and the annotated handlers refresh the play toggle and the time labels. Here
 * those labels measure time within the selected part rather than across the whole composition.
 * Leaving the panel clears the selection, and the reset option removes that part from the
 * composition before accepting. Unlike the composition panel, it registers no settings classes for
 * history.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep
import androidx.annotation.LayoutRes

import androidx.annotation.MainThread
import events.SourceAnnotation
import layout.ViewAnimatorListener as PanelAnimatorListener
import app.sdkcore.FeatureFlag

import kotlin.math.floor

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider

/**
 * Tool panel for trimming the selected video of the composition.
 */
open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
    /**
     * Both are set only in onAttached when the options list view exists, and onMenuChanged expects
     * them to be set by then.
     */
    private lateinit var quickOptionList: ArrayList<OptionItem>
    private lateinit var quickListAdapter: ItemAdapter

    /**
     * {@inheritDoc}
     */
    final override fun feature() = FeatureFlag.TRIM

    /**
     * {@inheritDoc}
     */
    override fun getLayoutResource() = LAYOUT_RES

    /**
     * {@inheritDoc}
     */
    override fun isCancelable() = false

    /**
     * {@inheritDoc}
     */
    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        this.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                0f,
                panelView.height.toFloat()
            )
        )
        addListener(PanelAnimatorListener(panelView))
        duration = 600L
    }

    /**
     * {@inheritDoc}
     */
    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        this.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                panelView.height.toFloat(),
                0f
            )
        )
        addListener(PanelAnimatorListener(panelView))
        duration = 300L
    }

    /**
     * {@inheritDoc}
     */
    override fun onDetach() {
        // The selected part is cleared before the base detach runs, so the selection does not
        // outlive the panel.
        videoState.selectVideo(null)
        super.onDetach()
    }

    /**
     * {@inheritDoc}
     */
    override fun onDetached() {

    }

    /**
     * {@inheritDoc}
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // The adapter and list are only created when the layout contains the options bar.
        panelView.findViewById<HorizontalListView>(R.id.imgly_scrollBar_options)?.also {
            quickListAdapter = ItemAdapter()
            quickOptionList = createQuickOptionList()
            quickListAdapter.let { adapter ->
                adapter.setDataSource(quickOptionList)
                quickListAdapter.setItemClickListener {
                    handleQuickOption(it)
                }
            }
            it.setAdapter(quickListAdapter)

        }
    }

    /**
     * Filled in by preAttach; any that are missing from the layout stay null and are skipped by
     * updateTimeLabels.
     */
    private var currentTimeLabel: TextView? = null
    private var durationLabel: TextView? = null
    private var trimSlider: TrimSlider? = null

    /**
     * Invoked for the history, mute and playback events named in the annotation, and refreshes the
     * toggle states.
     */
    @SourceAnnotation(
        value = [
            "HistoryState.UNDO",
            "HistoryState.REDO",
            "HistoryState.HISTORY_CREATED",

            "TrimSettings.MUTE_STATE",

            "VideoState.VIDEO_START",
            "VideoState.VIDEO_STOP"
        ]
    )
    @MainThread
    open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList.forEach { option ->
            if (option !is ToggleOption) return@forEach
            // Only the play/pause toggle follows VideoState.isPlaying; every other ToggleOption is
            // set to disabled.
            option.setEnabled(when (option.id) {
                OPTION_PLAY_PAUSE -> videoState.isPlaying
                else -> false
            })
            quickListAdapter.notifyItemChanged(option)
        }
    }

    @SourceAnnotation(
        value = [
            "VideoState.PRESENTATION_TIME",

            "TrimSettings.START_TIME",
            "TrimSettings.END_TIME"
        ]
    )
    @MainThread
    open fun updateTimeLabels() {
        // With no selected part there is nothing to measure, so the labels keep their last text.
        val part = videoState.selectedVideo ?: return
        // The global playback time is converted by part.toLocalTime and then offset by the part's
        // trim start, so a local time of 12e9 ns with a trim start of 5e9 ns shows 7 s.
        val currentTimeInNano = part.toLocalTime(videoState.timeInNano).minus(part.trimStart).coerceAtLeast(0L)
        // Example: part trim start 5e9 ns and trim end 20e9 ns give 15 s, clamped to 0 when negative.
        val currentDurationInNano = part.duration.coerceAtLeast(0L)

        currentTimeLabel?.let { timeLabel ->
            val seconds = (currentTimeInNano / 1E9).toLong().toFloat()
            // Example: 75.9 s is truncated to 75 s, which splits into min 1 and sec 15.
            val min = floor(seconds / 60).toLong()
            val sec = (seconds - min * 60f).toLong()

            timeLabel.text = timeLabel.resources.getString(
                R.string.time_format_current, min, sec
            )
        }

        durationLabel?.let { durationLabel ->
            val seconds = (currentDurationInNano / 1E9).toLong().toFloat()
            val min = floor(seconds / 60).toLong()
            val sec = (seconds - min * 60f).toLong()

            durationLabel.text = durationLabel.resources.getString(
                R.string.time_format_duration, min, sec
            )
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        trimSlider = view.findViewById<TrimSlider>(R.id.seekbar)
            ?.apply {
                themeReader.setValue(
                    R.bool.trim_slider_flag,
                    true
                )

                // The slider starts on whatever part is selected at the moment the panel is
                // prepared.
                selectedVideo = videoState.selectedVideo
            }
        durationLabel = view.findViewById(R.id.tv_trim_duration)
        currentTimeLabel = view.findViewById(R.id.tv_current_time)
    }

    /**
     * {@inheritDoc}
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
        // An empty array, so this panel records no settings in its history.
        return arrayOf()
    }

    /**
     * Handles a click on a quick menu (bottom bar) option item
     */
    private fun handleQuickOption(source: DataSourceInterface?) {
        val option = source as? OptionItem
        when (option?.id ?: -1) {
            OPTION_PLAY_PAUSE -> {
                if (videoState.isPlaying) videoState.stopVideo()
                else videoState.startVideo()
            }
            // Reset removes the selected part from the composition and then triggers accept
            // through UiStateMenu.
            OPTION_RESET_TRIM -> {
                compositionSettings.removePart(videoState.selectedVideo)
                uiStateMenu.onAcceptClicked()
            }
        }
    }

    /**
     * Creates the option items of the quick menu (bottom bar)
     */
    open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfigComposition.quickOptionListTrimView

    companion object {
        /**
         * The resource layout of the tool panel
         */
        @LayoutRes
        @JvmField
        val LAYOUT_RES: Int = R.layout.tool_panel_composition_trim

        /**
         * The id of this tool.
         */
        @JvmField
        val TOOL_ID = "imgly_tool_composition_trim"

        /**
         * These ids must match the items in quickOptionListTrimView; they are separate from the
         * composition panel's ids, where play/pause is 0.
         */
        const val OPTION_PLAY_PAUSE = 2
        const val OPTION_RESET_TRIM = 3
    }
}
