/*
 * Drives the bottom panel of the video composition tool: it builds a quick-option bar from
 * UiConfigComposition, keeps that bar and two time labels in step with playback, trim and history
 * state, and fades and slides the panel in or out when the tool stack changes. The handlers named
 * in the SourceAnnotation annotations all read the VideoState, TrimSettings,
 * VideoCompositionSettings and LoadState instances fetched from the StateHandler at construction.
 * preAttach looks up the labels and the slider, and onAttached then wires the option adapter, so a
 * handler that runs before either step finds null views and skips its work. Trim and composition
 * edits are saved as local history, which the undo and redo options step through.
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

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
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
 * Tool panel of the video composition.
 */
open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
    /**
     * Stays null until onAttached finds the options list view, and onMenuChanged does nothing
     * while it is null.
     */
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var quickListAdapter: ItemAdapter? = null
    /**
     * The running show or exit animation, kept so that the next tool-stack change can cancel it
     * first.
     */
    private var currentAnimator: Animator? = null

    /**
     * {@inheritDoc}
     */
    final override fun feature() = FeatureFlag.COMPOSITION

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
    override fun getHistoryLevel() = 1

    /**
     * {@inheritDoc}
     */
    override fun canDetach(): Boolean {
        // Detaching is allowed once the composition holds at least one part or the loaded video
        // source is not of type EMPTY, so an empty composition with no source keeps the panel
        // open.
        compositionSettings.readParts {
            return isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        }
    }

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
        // No show animation while this tool is already the current tool.
        duration = if (stateHandler[UiStateMenu::class].currentToolId == TOOL_ID ) 0 else 300L
    }

    /**
     * {@inheritDoc}
     */
    override fun onDetached() {

    }

    /**
     * Invoked for the tool-stack event named in its annotation and only acts while the panel view
     * exists.
     */
    @SourceAnnotation(value = ["UiStateMenu.TOOL_STACK_CHANGED"], doInitCall = false, ignoreReverts = true)
    @MainThread
    fun onToolStackChanged(uiStateMenu: UiStateMenu) {
        val toolView = toolView ?: return

        // Cancelling first stops an unfinished animation from fighting the new one over alpha and
        // translationY.
        currentAnimator?.cancel()
        // Shows the panel when it is the current tool panel again, and slides it out when another
        // tool is on top.
        currentAnimator = if (uiStateMenu.currentToolPanel == this) {
            createShowAnimator(toolView)
        } else {
            createExitAnimator(toolView)
        }
        currentAnimator!!.start()
    }

    /**
     * {@inheritDoc}
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Without the options list view the method returns early, leaving quickOptionList and
        // quickListAdapter null.
        val quickOptionList: HorizontalListView = panelView.findViewById(R.id.imgly_scrollBar_options)
            ?: return

        this.quickOptionList = createQuickOptionList()
        val adapter = ItemAdapter()
        adapter.setDataSource(this.quickOptionList)
        adapter.setItemClickListener {
            handleQuickOption(it)
        }
        quickOptionList.setAdapter(adapter)
        this.quickListAdapter = adapter
    }

    /**
     * {@inheritDoc}
     */
    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        // When detaching is refused, this forwards a close click to UiStateMenu after the base
        // handling.
        stateHandler[UiStateMenu::class].onCloseClicked()
    }

    /**
     * Filled in by preAttach; a layout without these ids leaves them null and the label updates
     * skip them.
     */
    private var currentTimeLabel: TextView? = null
    private var durationLabel: TextView? = null
    private var trimSlider: TrimSlider? = null


    @SourceAnnotation(
        value = ["HistoryState.UNDO",
            "HistoryState.REDO",
            "HistoryState.HISTORY_CREATED",

            "TrimSettings.MUTE_STATE",

            "VideoState.VIDEO_START",
            "VideoState.VIDEO_STOP"
        ]
    )
    @MainThread
    open fun onMenuChanged(historyState: HistoryState) {
        // Only ToggleOption items change; each one's enabled flag is set and the adapter is told
        // to redraw that single item.
        quickOptionList?.forEach { option ->
            if (option !is ToggleOption) return@forEach
            option.setEnabled(when (option.id) {
                OPTION_PLAY_PAUSE -> videoState.isPlaying
                // Undo and redo are offered only within history level 1, the level returned by
                // getHistoryLevel.
                OPTION_UNDO -> historyState.canUndo(historyLevel)
                OPTION_REDO -> historyState.canRedo(historyLevel)
                else -> false
            })
            quickListAdapter?.notifyItemChanged(option)
        }
    }

    @SourceAnnotation(
        value = ["VideoState.PRESENTATION_TIME",

            "TrimSettings.START_TIME",
            "TrimSettings.END_TIME"
        ]
    )
    @MainThread
    open fun updateTimeLabels() {
        // A negative presentation time is shown as zero.
        val currentTimeInNano = videoState.presentationTime.coerceAtLeast(0L)
        // A negative trim end time means the trim runs to the end of the video, so the full video
        // duration is used instead.
        val durationEnd = if (trimSettings.endTime < 0) videoState.durationInNano else trimSettings.endTime
        // Example: start time 2e9 ns, end time -1 and video duration 10e9 ns give 8e9 ns, which is
        // shown as 0 minutes 8 seconds.
        val currentDurationInNano = (durationEnd - trimSettings.startTime).coerceAtLeast(0L)

        currentTimeLabel?.let { timeLabel ->
            val seconds = (currentTimeInNano / 1E9).toLong().toFloat()
            // Seconds are truncated to whole numbers before splitting, so 125.7 s becomes 125 s,
            // giving min 2 and sec 5.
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
        durationLabel = view.findViewById(R.id.tv_trim_duration)
        currentTimeLabel = view.findViewById(R.id.tv_current_time)

        // The slider is looked up once here, and the theme value is only set when the layout
        // contains it.
        trimSlider = view.findViewById<TrimSlider>(R.id.seekbar)
            ?.apply {
                themeReader.setValue(
                    R.bool.trim_slider_flag,
                    true
                )
            }
    }

    /**
     * {@inheritDoc}
     */
    override fun getHistorySettings(): Array<Class<out ImglySettings>> {
        // Both settings are recorded in the panel's history, which is what undoLocalState and
        // redoLocalState walk back and forth through.
        return arrayOf(
            TrimSettings::class.java,
            VideoCompositionSettings::class.java
        )
    }

    /**
     * Several start, end and list changes arriving within the trigger delay are meant to lead to
     * one saved state.
     */
    @SourceAnnotation(
        value = [
            "TrimSettings.START_TIME",
            "TrimSettings.END_TIME",
            "VideoCompositionSettings.VIDEO_START_TIME",
            "VideoCompositionSettings.VIDEO_LIST_CHANGED",
        ],
        triggerDelay = 100,
        doInitCall = false,
        ignoreReverts = true
    )
    open fun onTrimSettingsChanged() {
        saveLocalState()
    }

    /**
     * Handles a click on a quick menu (bottom bar) option item
     */
    private fun handleQuickOption(source: DataSourceInterface?) {
        val option = source as? OptionItem
        // A null source or one that is not an OptionItem maps to -1, matches no branch and is
        // ignored.
        when (option?.id ?: -1) {
            OPTION_UNDO -> undoLocalState()
            OPTION_REDO -> redoLocalState()
            OPTION_PLAY_PAUSE -> {
                if (videoState.isPlaying) videoState.stopVideo()
                else videoState.startVideo()
            }
        }
    }

    /**
     * Creates the option items of the quick menu (bottom bar)
     */
    open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfigComposition.quickOptionList

    /**
     * The option ids must match the id values of the items in uiConfigComposition.quickOptionList
     * for the click and toggle handling to find them.
     */
    companion object {
        /**
         * The resource layout of the tool panel
         */
        @LayoutRes
        @JvmField
        val LAYOUT_RES: Int = R.layout.tool_panel_composition

        /**
         * The id of this tool.
         */
        @JvmField
        val TOOL_ID = "imgly_tool_composition"

        const val OPTION_PLAY_PAUSE = 0
        const val OPTION_UNDO = 1
        const val OPTION_REDO = 2
    }
}
