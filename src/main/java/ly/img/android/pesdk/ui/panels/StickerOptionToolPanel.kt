/*
 * Drives the sticker options panel: it binds the selected image sticker layer to two option lists
 * and a slider that edits brightness, contrast, saturation or opacity. onAttached wires up the
 * views and adapters and then calls refresh, which picks up the selected layer, rebuilds the
 * filtered option list and resets the adjustment mode. Clicks on list items either act on the
 * layer directly or switch the adjustment mode, and animateSeekBar slides the slider in or out to
 * match. Methods tagged with SourceAnnotation react to state events and may run before onAttached,
 * so each one first checks that the late-initialized lists exist. After a change that should be
 * undoable, the code calls saveLocalState.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.annotation.Keep

import app.editor.adjust.ColorAdjustment

import layout.ViewAnimatorListener as ViewVisibilityAnimatorListener

import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.SupportState as BgRemovalSupport

import androidx.annotation.MainThread

import events.SourceAnnotation

import resources.R

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * The sticker option panel for [ImageStickerLayerSettings] and all [ImageStickerAsset]
 * to handle sticker options
 */
open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
       ItemAdapter.ItemClickListener<OptionItem>, SeekSlider.SeekSliderListener {
    /**
     * Filtered view over the configured option list; its filter decides which options show for the
     * current sticker.
     */
    private lateinit var optionList: FilteredDataSourceList<OptionItem>
    /**
     * Taken as is from the UI config, so it is the config's own list and not a copy.
     */
    private lateinit var quickOptionList: ArrayList<OptionItem>
    private lateinit var seekBar: SeekSlider
    private lateinit var optionsListView: HorizontalListView
    private lateinit var quickOptionListView: HorizontalListView
    private lateinit var listAdapter: ItemAdapter
    private lateinit var quickListAdapter: ItemAdapter

    /**
     * True only while the background removal option should be listed; OptionVisibilityFilter
     * returns this flag for that option.
     */
    private var backgroundRemoved = false
    /**
     * Slider animation still running, if any. It is kept so that a new animateSeekBar call can
     * cancel it before starting another.
     */
    private var currentAnimatorSet: AnimatorSet? = null

    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    /**
     * Selected image sticker layer, or null when the selection is not an image sticker. refresh
     * sets it and onDetached clears it, and every getter and setter below falls back or does
     * nothing while it is null.
     */
    private var layerSettings: ImageStickerLayerSettings? = null
    private val uiConfig: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)

    /**
     * Which value the slider edits right now; NONE hides the slider and makes slider changes do
     * nothing.
     */
    private var adjustmentMode: ColorAdjustment = ColorAdjustment.NONE

    open val stickerAsset: ImageStickerAsset?
        get() = layerSettings?.stickerConfigValue

    open val uiStateMenu: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java)

    /**
     * Undo and redo on this panel only track LayerListSettings.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
           arrayOf(
                  LayerListSettings::class.java
           )

    override fun getLayoutResource(): Int = LAYOUT_RES

    /**
     * Order matters here: the adapters and lists must exist before refresh runs, because refresh
     * builds the filter, whose accept method calls listAdapter, and setActiveMode touches
     * listAdapter and the slider.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        seekBar = panelView.findViewById(R.id.seekBar)
        optionsListView = panelView.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.findViewById(R.id.quickOptionList)

        seekBar.setOnSeekBarChangeListener(this)
        // Starting range only; animateSeekBar later animates min and max to the bounds of the
        // active adjustment mode.
        seekBar.setRange(-1f, 1f)
        // The slider starts hidden and pushed down by its own height, and the quick list sits
        // lower by the same amount, which matches the resting state that animateSeekBar gives for
        // mode NONE.
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()
        quickOptionListView.translationY = seekBar.height.toFloat()

        listAdapter = ItemAdapter()
        optionList = createOptionList()
        listAdapter.setItemClickListener(this)
        listAdapter.setDataSource(optionList)
        optionsListView.adapter = listAdapter

        quickListAdapter = ItemAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setDataSource(quickOptionList)
        quickListAdapter.setItemClickListener(this)
        quickOptionListView.adapter = quickListAdapter

        refresh()
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // Deactivates the layer before the base class detaches the panel.
        layerSettings?.setActive(false)
        return super.onBeforeDetach(panelView, revertChanges)
    }

    /**
     * Example: a temporary asset whose layer reports bgRemovalSupport YES sets backgroundRemoved
     * to true, so the remove background option passes the filter. A non-temporary asset keeps it
     * false whatever the support value is.
     */
    override fun refresh() {
        layerSettings = findImageStickerLayer()
        val stickerAsset = stickerAsset
        backgroundRemoved = stickerAsset != null && stickerAsset.isTemporary &&
               layerSettings?.bgRemovalSupport == BgRemovalSupport.YES
        // With no image sticker selected, the option list keeps its previous filter.
        stickerAsset?.let { buildOptionList(it) }

        // If the current mode is already NONE, this also clears the list selection, because
        // setActiveMode treats a repeated mode as a toggle.
        setActiveMode(ColorAdjustment.NONE)
    }

    override fun onDetached() {
        // The getters then return their fallbacks, such as white for colors and positive infinity
        // for the adjustment values.
        layerSettings = null
    }

    open fun createOptionList(): FilteredDataSourceList<OptionItem> {
        val list = FilteredDataSourceList<OptionItem>()
        list.sourceList = uiConfig.optionList
        return list
    }

    open fun createQuickOptionList(): ArrayList<OptionItem> {
        return uiConfig.quickOptionList
    }

    /**
     * Saves first so that the current layer state becomes a history step before the duration tool
     * opens.
     */
    open fun openSpriteDurationTool() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sprite_duration")
    }

    /**
     * Works as a toggle: choosing the active mode again returns to NONE and clears the list
     * selection. Example: clicking contrast twice shows the slider and then hides it. Any other
     * mode replaces the current one without touching the selection.
     */
    @MainThread
    fun setActiveMode(mode: ColorAdjustment) {
        if (adjustmentMode == mode) {
            adjustmentMode = ColorAdjustment.NONE
            listAdapter.setSelection(null)
        } else {
            adjustmentMode = mode
        }
        animateSeekBar()
    }

    @MainThread
    override fun onItemClick(entity: OptionItem) {
        // Options that act once, such as color, flip, to front and replace, reset the mode to NONE
        // so that the slider hides. The adjustment options switch the slider to their value
        // instead.
        when (entity.itemId) {
            OPTION_STICKER_SELECTION -> openStickerSelection()
            OPTION_COLOR_SOLID -> {
                openTintColorTool()
                setActiveMode(ColorAdjustment.NONE)
            }
            OPTION_COLOR_COLORIZED -> {
                openInkColorTool()
                setActiveMode(ColorAdjustment.NONE)
            }
            OPTION_FLIP_H -> {
                setFlipped(false)
                setActiveMode(ColorAdjustment.NONE)
            }
            OPTION_FLIP_V -> {
                setFlipped(true)
                setActiveMode(ColorAdjustment.NONE)
            }
            OPTION_TO_FRONT -> {
                bringToFront()
                setActiveMode(ColorAdjustment.NONE)
            }
            OPTION_STRAIGHTEN -> straighten()
            OPTION_DELETE -> deleteLayer()
            OPTION_UNDO -> undoLocalState()
            OPTION_REDO -> redoLocalState()
            OPTION_CONTRAST -> setActiveMode(ColorAdjustment.CONTRAST)
            OPTION_SATURATION -> setActiveMode(ColorAdjustment.SATURATION)
            OPTION_BRIGHTNESS -> setActiveMode(ColorAdjustment.BRIGHTNESS)
            OPTION_OPACITY -> setActiveMode(ColorAdjustment.OPACITY)
            // The mode is reset before the toggle, so the slider hides even though
            // applyBackgroundRemoval returns early when no layer is selected.
            OPTION_REMOVE_BACKGROUND -> {
                setActiveMode(ColorAdjustment.NONE)
                applyBackgroundRemoval()
            }
            OPTION_REPLACE -> {
                selectStickerTool()
                setActiveMode(ColorAdjustment.NONE)
            }
            OPTION_DURATION -> openSpriteDurationTool()
        }
    }

    /**
     * @suppress
     */
    @SourceAnnotation(triggerDelay = 30, value = [
            "EditorShowState.LAYER_TOUCH_END",
            "LayerListSettings.RESELECTED_LAYER"
    ])
    /**
     * Saves only when the open panel is exactly this class (javaClass, so a subclass compares
     * against itself), so touches made while another panel is open are not recorded here.
     */
    open fun onLayerTouchEnd(menuState: UiStateMenu) {
        if (menuState.currentPanelData.panelClass == javaClass) {
            saveLocalState()
        }
    }

    /**
     * @suppress
     */
    override fun onValueChanging(seekSlider: SeekSlider, value: Float) {
        // Contrast is scaled on the positive side only. Example: slider 0.5 sets contrast 1.0,
        // while slider -0.4 sets -0.4. animateSeekBar applies the reverse mapping.
        when (adjustmentMode) {
            ColorAdjustment.NONE -> {
            }
            ColorAdjustment.BRIGHTNESS -> setBrightness(value)
            ColorAdjustment.OPACITY -> setOpacity(value)
            ColorAdjustment.CONTRAST -> setContrast(if (value > 0) value * 2 else value)
            ColorAdjustment.SATURATION -> setSaturation(value)
        }
    }

    /**
     * @suppress
     */
    override fun onValueCommitted(seekSlider: SeekSlider, value: Float) {
        // Each value change is applied live, but only the committed value becomes one history
        // step.
        saveLocalState()
    }

    /**
     * @suppress
     */
    override fun createExitAnimator(panelView: View): Animator {
        // Fades the whole panel out while sliding it down by the height of the option list, over
        // 300 ms.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
        )

        animatorSet.addListener(ViewVisibilityAnimatorListener(panelView))

        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * @suppress
     */
    override fun createShowAnimator(panelView: View): Animator {

        val animatorSet = AnimatorSet()

        // The option list rises from its own height to 0. The quick list starts at half its own
        // height and stops at the slider height, the spot it holds while the slider is hidden.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY",
                        optionsListView.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY",
                        quickOptionListView.height.toFloat() / 2, seekBar.height.toFloat())
        )

        animatorSet.addListener(ViewVisibilityAnimatorListener(optionsListView, quickOptionListView))

        animatorSet.duration = 300

        return animatorSet
    }

    /**
     * Null when nothing is selected or the selected layer is not an image sticker.
     */
    fun findImageStickerLayer() = layerListSettings.selectedLayer as? ImageStickerLayerSettings

    /**
     * @suppress
     */
    @SourceAnnotation("HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED")
    @MainThread
    open fun updateQuickOptionsForHistory(historyState: HistoryState) {
        // Guard for history events that arrive before onAttached.
        if (!::quickOptionList.isInitialized) return
        quickOptionList.forEach {
            if (it is ToggleOption) {
                if (it.itemId == OPTION_REDO || it.itemId == OPTION_UNDO) {
                    // Undo is enabled only if the history can undo and redo only if it can redo.
                    // Every other ToggleOption is still refreshed in the adapter, but its enabled
                    // state stays the same.
                    it.setEnabled((it.itemId == OPTION_REDO && historyState.canRedo(1)) ||
                           (it.itemId == OPTION_UNDO && historyState.canUndo(1)))
                }
                quickListAdapter.notifyItemChanged(it)
            }
        }
    }

    /**
     * @suppress
     */
    @SourceAnnotation(triggerDelay = 30, value = ["UiStateMenu.TOOL_STACK_CHANGED"])
    @MainThread
    open fun updateQuickListVisibility(menuState: UiStateMenu) {
        if (!::quickOptionListView.isInitialized) return

        // The quick list shows only while this panel is the top tool, so it hides when a tool such
        // as the color tool is pushed over it.
        quickOptionListView.visibility = if (menuState.currentToolPanel === this) View.VISIBLE else View.INVISIBLE
    }

    /**
     * @suppress
     */
    @SourceAnnotation(
            "LayerListSettings.LAYER_LIST",
            "LayerListSettings.SELECTED_LAYER"
    )
    @MainThread
    open fun updateQuickLayerOptions() {
        if (!::quickOptionList.isInitialized) return
        for (item in quickOptionList) {
            if (item is ToggleOption) {
                if (item.itemId == OPTION_TO_FRONT) {
                    // Disables to front when the selected layer is already the top layer.
                    item.setEnabled(!layerListSettings.isTopLayer(layerListSettings.selectedLayer))
                }
                quickListAdapter.notifyItemChanged(item)
            }
        }
    }

    /**
     * @suppress
     */
    @SourceAnnotation("ImageStickerLayerSettings.CONFIG")
    @MainThread
    open fun onConfigChanged() {
        if (!::optionList.isInitialized) return

        // A config change can switch the asset, so the list is rebuilt. refresh resets the mode to
        // NONE, and animateSeekBar then hides the slider.
        refresh()
        animateSeekBar()
    }

    /**
     * @suppress
     */
    @SourceAnnotation("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
    @MainThread
    open fun updateBackgroundRemovalOption() {
        if (!::optionList.isInitialized) return

        // Flips the flag only when the support state disagrees with it: YES while false turns it
        // on, NO while true turns it off. Any other support value leaves it alone. refilter then
        // adds or drops the option.
        if (
               ((layerSettings?.bgRemovalSupport == BgRemovalSupport.YES) && !this.backgroundRemoved) ||
               ((layerSettings?.bgRemovalSupport == BgRemovalSupport.NO) && this.backgroundRemoved)
        ) {
            this.backgroundRemoved = !this.backgroundRemoved
            optionList.refilter()
        }
    }

    /**
     * @suppress
     */
    @SourceAnnotation("ImageStickerLayerSettings.REMOVE_BACKGROUND")
    @MainThread
    open fun updateRemoveBackgroundOption() {
        if (!::optionList.isInitialized) return
        // Stops at the first item with the remove background id and marks it activated when the
        // layer has background removal enabled.
        for (item in optionList) {
            if (item.itemId == OPTION_REMOVE_BACKGROUND) {
                (item as? ActivatableOption)?.activated = layerSettings?.removeBackground ?: false
                listAdapter.notifyItemChanged(item)
                break
            }
        }
    }

    /**
     * @suppress
     */
    @SourceAnnotation(
            "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR",
            "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR"
    )
    @MainThread
    open fun updateColorOptions() {
        if (!::optionList.isInitialized) return

        // Copies the layer's current colorize and solid colors into the two color items so that
        // their swatches match the layer.
        if (layerSettings != null) {
            for (item in optionList) {
                if (item is StickerColorOption) {
                    if (item.itemId == OPTION_COLOR_COLORIZED) {
                        item.color = colorizedColor
                        item.setDirtyFlag(true)
                        listAdapter.notifyItemChanged(item)
                    } else if (item.itemId == OPTION_COLOR_SOLID) {
                        item.color = solidColor
                        item.setDirtyFlag(true)
                        listAdapter.notifyItemChanged(item)
                    }
                }
            }
        }
    }

    @SourceAnnotation("HistoryState.REDO", "HistoryState.UNDO")
    @MainThread
    open fun animateSeekBar() {
        // Also runs on undo and redo, so the slider moves to the restored value of the active
        // mode.
        if (!::optionList.isInitialized) return

        val value = when (adjustmentMode) {
            ColorAdjustment.NONE -> 0f
            ColorAdjustment.BRIGHTNESS -> brightness
            ColorAdjustment.OPACITY -> opacity
            // Reverse of the contrast scaling in onValueChanging. Example: contrast 1.0 shows as
            // slider 0.5, and -0.4 stays -0.4.
            ColorAdjustment.CONTRAST -> contrast.let { contrast -> if (contrast > 0) contrast / 2 else contrast }
            ColorAdjustment.SATURATION -> saturation
        }

        val visible = adjustmentMode != ColorAdjustment.NONE

        // Cancels the running animation so two sets never animate the same slider properties at
        // once.
        currentAnimatorSet?.cancel()
        currentAnimatorSet = null

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekBar, "min", seekBar.min, adjustmentMode.minValue),
                ObjectAnimator.ofFloat(seekBar, "max", seekBar.max, adjustmentMode.maxValue),
                ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, value),
                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (visible) 1f else 0f),
                ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.translationY,
                        if (visible) 0f else seekBar.height.toFloat()),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY",
                        seekBar.translationY, if (visible) 0f else seekBar.height.toFloat())
        )

        animatorSet.addListener(object : Animator.AnimatorListener {
            // On Android, canceling an AnimatorSet also calls onAnimationEnd. This flag keeps a
            // canceled set from setting visibility over the newer animation.
            var cancelled: Boolean = false

            override fun onAnimationStart(animator: Animator) {
                seekBar.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator) {
                if (!cancelled) {
                    // Hides the slider once it has fully faded, so a hidden slider does not take
                    // touches.
                    seekBar.visibility = if ((seekBar.alpha == 0f)) View.INVISIBLE else View.VISIBLE
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                cancelled = true
            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })

        animatorSet.duration = 300
        currentAnimatorSet = animatorSet
        animatorSet.start()

    }

    /**
     * Falls back to white when no image sticker layer is selected.
     */
    open val solidColor: Int
        get() = layerSettings?.getSolidColor() ?: Color.WHITE

    open val colorizedColor: Int
        get() = layerSettings?.colorizeColor ?: Color.WHITE

    /**
     * With no layer, the adjustment getters return positive infinity instead of a real value.
     */
    open val saturation: Float
        get() = layerSettings?.getSaturation() ?: Float.POSITIVE_INFINITY

    open val opacity: Float
        get() = layerSettings?.getOpacity() ?: Float.POSITIVE_INFINITY

    /**
     * Rotates the layer against the current image rotation.
     */
    open fun straighten() {
        // Sets the layer's rotation to the negative of the image rotation; for example, an image
        // rotated by 90 gives the layer -90. The state is saved even when no layer is selected.
        val ils = layerSettings
        if (ils != null) {
            val transform = stateHandler.getStateModel(TransformSettings::class.java)
            ils.setRotation(-transform.rotation)
        }
        saveLocalState()
    }

    /**
     * @suppress
     */
    open fun applyBackgroundRemoval() {
        // Toggles the layer's background removal and records it; the REMOVE_BACKGROUND event then
        // updates the option's activated state.
        layerSettings?.let {
            it.toggleRemoveBackground()
            saveLocalState()
        }
    }

    /**
     * The four setters forward live slider values to the layer without saving; saving happens in
     * onValueCommitted.
     */
    open fun setContrast(contrast: Float) {
        layerSettings?.setContrast(contrast)
    }

    open fun setOpacity(opacity: Float) {
        layerSettings?.setOpacity(opacity)
    }

    open fun setBrightness(brightness: Float) {
        layerSettings?.setBrightness(brightness)
    }

    open fun setSaturation(saturation: Float) {
        layerSettings?.setSaturation(saturation)
    }

    open val brightness: Float
        get() = layerSettings?.getBrightness() ?: Float.POSITIVE_INFINITY

    open val contrast: Float
        get() = layerSettings?.getContrast() ?: Float.POSITIVE_INFINITY

    /**
     * The flag picks the axis: false flips horizontally and true flips vertically, which matches
     * the OPTION_FLIP_H and OPTION_FLIP_V branches.
     */
    open fun setFlipped(vertical: Boolean) {
        layerSettings?.let {
            if (vertical) {
                it.flipVertical()
            } else {
                it.flipHorizontal()
            }
        }
        saveLocalState()
    }

    /**
     * Pushes the ink color tool over this panel, so this panel stays below it on the tool stack.
     */
    open fun showInkColorTool() {
        uiStateMenu.pushToolById("imgly_tool_sticker_ink_color")
    }

    open fun openInkColorTool() {
        showInkColorTool()
    }

    open fun showTintColorTool() {
        uiStateMenu.pushToolById("imgly_tool_sticker_tint_color")
    }

    open fun openTintColorTool() {
        showTintColorTool()
    }

    /**
     * Opens selection tool to change the current [ImageStickerLayerSettings]
     */
    open fun openStickerSelection() {
        // Uses selectToolById, while selectStickerTool below pushes the same tool onto the stack.
        uiStateMenu.selectToolById("imgly_tool_sticker_selection")
    }

    /**
     * Opens selection tool to change the current [ImageStickerLayerSettings]
     */
    open fun selectStickerTool() {
        uiStateMenu.pushToolById("imgly_tool_sticker_selection")
    }

    open fun bringToFront() {
        layerSettings?.let {
            // Moves the layer to the top of the layer list and records that as a history step.
            layerListSettings.bringToFront(it)
            saveLocalState()
        }
    }

    open fun deleteLayer() {
        layerSettings?.let {
            // Calls saveEndState instead of saveLocalState, since the panel's layer has just been
            // removed from the list.
            layerListSettings.removeLayer(it)
            saveEndState()
        }
    }

    /**
     * Builds the set of visible option ids. Replace, opacity and duration are always included,
     * background removal only for temporary assets, and then the options for the asset's option
     * mode. Example: an ADJUSTMENT_OPTIONS asset that is not temporary shows replace, opacity,
     * duration, brightness, contrast and saturation.
     */
    open fun buildOptionList(sticker: ImageStickerAsset) {
        val visibleOptions = ArrayList<Int>()
        visibleOptions.add(OPTION_REPLACE)
        visibleOptions.add(OPTION_OPACITY)
        visibleOptions.add(OPTION_DURATION)

        if (sticker.isTemporary) {
            visibleOptions.add(OPTION_REMOVE_BACKGROUND)
        }

        when (sticker.optionMode) {
            ImageStickerAsset.OptionMode.NO_OPTIONS -> {
                // No sticker options
            }
            ImageStickerAsset.OptionMode.SOLID_STICKER -> visibleOptions.add(OPTION_COLOR_SOLID)
            ImageStickerAsset.OptionMode.COLORIZED_STICKER -> visibleOptions.add(OPTION_COLOR_COLORIZED)
            ImageStickerAsset.OptionMode.ADJUSTMENT_OPTIONS -> {
                visibleOptions.add(OPTION_BRIGHTNESS)
                visibleOptions.add(OPTION_CONTRAST)
                visibleOptions.add(OPTION_SATURATION)
            }
            else -> throw RuntimeException("Not supported option mode")
        }

        // The source list is set again before the filter, so the filter runs over the current
        // config list.
        optionList.sourceList = uiConfig.optionList
        optionList.filter = OptionVisibilityFilter(visibleOptions, this@StickerOptionToolPanel)

        // Seeds the color swatches of the color items the list yields right after the filter is
        // applied.
        for (item in optionList) {
            if (item is StickerColorOption) {
                when {
                    item.itemId == OPTION_COLOR_COLORIZED -> item.color = colorizedColor
                    item.itemId == OPTION_COLOR_SOLID -> item.color = solidColor
                }
            }
        }
    }

    /**
     * Shows only the options of the given id list; the background removal option
     * only while it is available for the current sticker.
     */
    private class OptionVisibilityFilter(private val list: ArrayList<Int>,
                                         private val panel: StickerOptionToolPanel) : FilteredDataSourceList.Filter<OptionItem> {
        /**
         * Has a side effect: for the background removal item, it syncs the activated state with
         * the layer and notifies the adapter whenever they differ or the item is not activatable.
         * It then decides visibility from the panel's backgroundRemoved flag rather than from the
         * id list alone.
         */
        override fun accept(item: OptionItem): Boolean {
            if (list.contains(item.itemId)) {
                if (OPTION_REMOVE_BACKGROUND == item.itemId) {
                    val enabled = panel.layerSettings?.removeBackground ?: false
                    val activatable = item as? ActivatableOption
                    if (activatable == null || enabled != activatable.activated) {
                        activatable?.activated = enabled
                        panel.listAdapter.notifyItemChanged(item)
                    }
                    return panel.backgroundRemoved
                }
                return true
            }
            return false
        }
    }

    companion object {
        /**
         * Key which is used to identify this tool.
         *
         * **Default Value:** imgly_tool_sticker_options
         */
        const val TOOL_ID = "imgly_tool_sticker_options"

        /**
         * Item ids matched against OptionItem.id in onItemClick and in the filter; the config
         * lists must use the same ids.
         */
        const val OPTION_STICKER_SELECTION = 0
        const val OPTION_COLOR_SOLID = 1
        const val OPTION_COLOR_COLORIZED = 2
        const val OPTION_FLIP_H = 3
        const val OPTION_FLIP_V = 4
        const val OPTION_STRAIGHTEN = 5
        const val OPTION_TO_FRONT = 6
        const val OPTION_DELETE = 7
        const val OPTION_REDO = 8
        const val OPTION_UNDO = 9
        const val OPTION_CONTRAST = 10
        const val OPTION_SATURATION = 11
        const val OPTION_BRIGHTNESS = 12
        const val OPTION_OPACITY = 13
        const val OPTION_REPLACE = 14
        const val OPTION_REMOVE_BACKGROUND = 15
        const val OPTION_DURATION = 16

        /**
         * @suppress
         */
        @Deprecated(message = "Please use OPTION_COLOR_COLORIZED instead",
               replaceWith = ReplaceWith("OPTION_COLOR_COLORIZED"))
        /**
         * Same value as OPTION_COLOR_COLORIZED.
         */
        const val OPTION_INK_COLOR = 2

        /**
         * @suppress
         */
        @Deprecated(message = "Please use OPTION_COLOR_SOLID instead",
               replaceWith = ReplaceWith("OPTION_COLOR_SOLID"))
        /**
         * Same value as OPTION_COLOR_SOLID.
         */
        const val OPTION_TINT_COLOR = 1

        private val LAYOUT_RES = R.layout.panel_sticker_options
    }


    /** Legacy code
     *
     * @suppress
     */
    @Deprecated("", ReplaceWith("null"))
    fun createLegacyOptionList(config: ImageStickerAsset?): ArrayList<OptionItem>? = null
}

/**
 * File-private alias for OptionItem.id, used for all id comparisons in this panel.
 */
private val OptionItem.itemId get() = id
