/*
 * Shows two horizontal option lists for the selected ObviLix layer: a main list taken from
 * uiConfigObviLix.optionList and a quick-option bar taken from createQuickOptionList. Both
 * adapters share one click handler that maps an item's id to undo, redo, removal, bring-to-front,
 * invert toggling, or opening another tool. onAttached must run first, because it fills the
 * lateinit lists and caches the selected layer in obviLixLayerSettings. Annotated state callbacks
 * then keep the enabled flags, the color swatch and the bar's visibility in step with history,
 * layer list and tool stack changes.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import layout.ViewAnimatorListener

import commons.R as CommonsR

import events.SourceAnnotation

import androidx.annotation.MainThread

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ObviLixColorOptionItem
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList

import obvilix.R

/**
 * Tool Panel for the [ObviLixToolPanel]. The
 * panel for manage a the [ObviLixLayerSettings].
 */
open class ObviLixOptionToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

  /**
   * The Item click listener
   */
  private inner class ItemClickListener : ItemAdapter.ItemClickListener<OptionItem> {
    /**
     * Every click from either list comes here. A null item gives a null id that matches no branch,
     * so it is ignored, as is any id not listed below.
     */
    @MainThread
    override fun onItemClick(item: OptionItem?) {
      when (item?.id) {
        UNDO_OPTION_ID -> undoLocalState()
        REDO_OPTION_ID -> redoLocalState()
        COMMIT_OPTION_ID -> commitSettings()
        // Goes through the deprecated wrapper, so it ends in applyConfig and keeps any subclass
        // override.
        APPLY_OPTION_ID -> applyConfigLegacy()
        // The item with this id must be a ObviLixInvertOption, or the cast throws a
        // ClassCastException.
        INVERT_OPTION_ID -> toggleInvert(item as ObviLixInvertOption)
        // Uses selectToolById, while the color, duration and layout options push a tool after
        // saving local state.
        TEXT_DESIGN_OPTION_ID -> showObviLixMenu()
        COLOR_OPTION_ID -> openColorTool()
        DURATION_OPTION_ID -> openDurationTool()
        LAYOUT_OPTION_ID -> openLayoutTool()
      }
    }
  }

  /**
   * These state objects are looked up once, at construction, and are shared with anything else
   * that reads the same state handler.
   */
  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  private val uiConfigObviLix: UiConfigObviLix = stateHandler[UiConfigObviLix::class.java]
  private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]

  /**
   * Cached in onAttached and refresh, and null when the selected layer is not an
   * ObviLixLayerSettings; toggleInvert, isInverted and updateColorOption read this cache instead
   * of the live selection.
   */
  private var obviLixLayerSettings: ObviLixLayerSettings? = null

  private lateinit var optionList: DataSourceArrayList<OptionItem>
  /**
   * Found in onAttached by scanning optionList for COLOR_OPTION_ID; stays null if no item has that
   * id or it is another type.
   */
  private var colorOptionItem: ObviLixColorOptionItem? = null
  private var optionAdapter: ItemAdapter? = null
  private var optionListView: HorizontalListView? = null

  private var quickOptionListView: HorizontalListView? = null
  /**
   * Assigned only in onAttached and only when the layout contains the quick-option view;
   * onHistoryChanged and onLayerListChanged iterate it.
   */
  private lateinit var quickOptionList: ArrayList<OptionItem>
  private var quickOptionAdapter: ItemAdapter? = null


  /**
   * {@inheritDoc}
   */
  override fun getLayoutResource(): Int = LAYOUT_RESOURCE

  /**
   * Commit the current settings of the active [ObviLixLayerSettings].
   */
  fun commitSettings() {
    // Does nothing when the selected layer is not an ObviLix layer.
    getObviLixSettings()?.let {
      layerListSettings.removeLayer(it)
      // Runs after removeLayer, so the saved end state already lacks the layer.
      saveEndState()
    }
  }

  /**
   * Bring the active [ObviLixLayerSettings] to the front and save the local state.
   */
  open fun applyConfig() {
    getObviLixSettings()?.let { pageLayer ->
      layerListSettings.bringToFront(pageLayer)
      // Saved after bringToFront, so the local state includes the new layer order.
      saveLocalState()
    }
  }

  /**
   * @see applyConfig
   */
  @Deprecated(
    message = "Use bringToFront instead()",
    replaceWith = ReplaceWith("bringToFront()")
  )
  fun applyConfigLegacy() {
    applyConfig()
  }

  /**
   * toggle the invert mode of the [ObviLixLayerSettings].
   */
  private fun toggleInvert(optionItem: ObviLixInvertOption) {
    // With the flag at false, this sets true, and isInverted then reads true for the item. With no
    // cached layer the write is skipped, isInverted stays false and the item is set to false.
    obviLixLayerSettings?.isInverted = !isInverted
    optionItem.setInverted(isInverted)
    quickOptionAdapter?.notifyItemChanged(optionItem)
  }

  /**
   * Open the [ObviLixToolPanel].to edit the current active [ObviLixLayerSettings].
   */
  @MainThread
  private fun openObviLixTool() {
    // Pushes onto the tool stack, so this panel stays below the opened tool.
    uiStateMenu.pushToolById("imgly_tool_text_design")
  }

  /**
   * Open the [SpriteDurationToolPanel].to edit the current active [ObviLixLayerSettings].
   */
  open fun openDurationTool() {
    // Saving before the push records the layer as it is before the next tool edits it; the same
    // order holds in openLayoutTool and openColorTool.
    saveLocalState()
    uiStateMenu.pushToolById("imgly_tool_sprite_duration")
  }

  /**
   * Open the [ObviLixLayoutToolPanel].to edit the current active [ObviLixLayerSettings].
   */
  open fun openLayoutTool() {
    saveLocalState()
    uiStateMenu.pushToolById("imgly_tool_text_design_layout")
  }

  /**
   * Open the [ObviLixColorToolPanel].to edit the current active [ObviLixLayerSettings].
   */
  open fun openColorTool() {
    saveLocalState()
    uiStateMenu.pushToolById("imgly_tool_text_design_color")
  }

  /**
   * Select the text design tool.
   */
  @MainThread
  fun showObviLixMenu() {
    uiStateMenu.selectToolById("imgly_tool_text_design")
  }

  /**
   * Fades out over 300 ms and slides down by the option list's height, or by the panel's height
   * when the list view was not found.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      //region EXIT - ANIMATION
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(
          panelView,
          "translationY",
          0f,
          (optionListView?.height ?: panelView.height).toFloat()
        )
      )
      addListener(ViewAnimatorListener(panelView))
      duration = 300
    }
  }

  @SuppressLint("ObjectAnimatorBinding")
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      //region ENTER - ANIMATION
      val optionListView = optionListView
      val quickOptionListView = quickOptionListView

      // Animates whichever list views exist; if neither was found, the set gets no child animators
      // and only its duration is set.
      if (optionListView != null && quickOptionListView != null) {
        playTogether(
          ObjectAnimator.ofFloat(optionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(
            optionListView,
            "translationY",
            optionListView.height.toFloat(),
            0f
          ),
          ObjectAnimator.ofFloat(
            quickOptionListView,
            "translationY",
            quickOptionListView.height.toFloat(),
            0f
          )
        )
        addListener(ViewAnimatorListener(optionListView, quickOptionListView))
      } else if (optionListView != null) {
        playTogether(
          ObjectAnimator.ofFloat(optionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(
            optionListView,
            "translationY",
            optionListView.height.toFloat(),
            0f
          )
        )
        addListener(ViewAnimatorListener(optionListView))
      } else if (quickOptionListView != null) {
        playTogether(
          ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(
            quickOptionListView,
            "translationY",
            quickOptionListView.height.toFloat(),
            0f
          )
        )
        addListener(ViewAnimatorListener(quickOptionListView))
      }
      //endregion
      duration = 300
    }
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // The adapter is built on the configured list itself, so later changes to optionList items
    // show through it.
    optionList = uiConfigObviLix.optionList
    this.optionListView = panelView.findViewById(CommonsR.id.options)
    this.quickOptionListView = panelView.findViewById(R.id.quickopts)

    optionAdapter = ItemAdapter().also { adapter ->
      adapter.setDataSource(optionList)
      adapter.setItemClickListener(ItemClickListener())
    }

    // Cast with as?, so a non-ObviLix selection leaves the cache null.
    obviLixLayerSettings = layerListSettings.selectedLayer as? ObviLixLayerSettings
    updateColorOption()

    quickOptionListView?.let { quickOption ->
      quickOptionList = createQuickOptionList()

      quickOptionAdapter = ItemAdapter().also { adapter ->
        adapter.setDataSource(quickOptionList)
        adapter.setItemClickListener(ItemClickListener())
      }
      quickOption.adapter = quickOptionAdapter

      // Sets each invert item to the layer's current state, which is false when no ObviLix layer
      // is cached.
      quickOptionList.forEach {
        when (it) {
          is ObviLixInvertOption -> it.setInverted(isInverted)
        }
      }
    }

    optionListView?.adapter = optionAdapter

    // Scans every item, so if several share COLOR_OPTION_ID the last ObviLixColorOptionItem, or
    // null for another type, is kept.
    optionList.forEach {
      if (it.id == COLOR_OPTION_ID) {
        colorOptionItem = it as? ObviLixColorOptionItem
      }
    }
  }

  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    // Deactivates the live selected ObviLix layer before the base class computes the return value.
    getObviLixSettings()?.setActive(false)
    return super.onBeforeDetach(panelView, revertChanges)
  }

  override fun refresh() {
    // When another layer type is selected, the previous cache and swatch are left as they were.
    if (layerListSettings.selectedLayer is ObviLixLayerSettings) {
      obviLixLayerSettings = layerListSettings.selectedLayer as ObviLixLayerSettings
      updateColorOption()
    }
  }

  /**
   * Create the Quick option list
   */
  open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfigObviLix.quickOptionList

  /**
   * Update the color option item.
   *
   * @see ObviLixLayerSettings
   * @see ObviLixColorOptionItem
   */
  @SourceAnnotation(value = [
    "ObviLixLayerSettings.CONFIG",
    "ObviLixLayerSettings.COLOR"
  ])
  fun updateColorOption() {
    // Returns early with no cached layer, and does nothing when no color item was found.
    val obviLixLayer = obviLixLayerSettings ?: return

    colorOptionItem?.let { option ->
      option.color = obviLixLayer.color
      // Tells the main adapter to redraw the item with the new color.
      optionAdapter?.notifyItemChanged(option)
    }
  }

  /**
   * @see ObviLixLayerSettings.isInverted
   */
  private val isInverted
    get() = obviLixLayerSettings?.isInverted ?: false

  /**
   * Updates the undo,redo state.
   *
   * @see UiConfigObviLix.quickOptionList
   */
  @MainThread
  @SourceAnnotation(value = [
    "HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED"
  ])
  /**
   * canUndo(1) and canRedo(1) check one step each way. Every ToggleOption is redrawn, including
   * those whose id is neither undo nor redo.
   */
  fun onHistoryChanged(historyState: HistoryState) {
    for (optionItem in quickOptionList) {
      if (optionItem is ToggleOption) {
        val toggleItem = optionItem
        when (toggleItem.id) {
          REDO_OPTION_ID -> toggleItem.setEnabled(historyState.canRedo(1))
          UNDO_OPTION_ID -> toggleItem.setEnabled(historyState.canUndo(1))
        }
        quickOptionAdapter?.notifyItemChanged(optionItem)
      }
    }
  }

  /**
   * Disable the apply button of the quickOptionList when the current ObviLixLayerSettings
   * is the top layer.
   */
  @MainThread
  @SourceAnnotation(value = [
    "LayerListSettings.LAYER_LIST",
    "LayerListSettings.SELECTED_LAYER"
  ])
  /**
   * Apply stays enabled only while the selected layer is not the top one, since bringing a top
   * layer to the front would change nothing.
   */
  fun onLayerListChanged() {
    for (optionItem in quickOptionList) {
      if (optionItem is ToggleOption) {
        val toggleItem = optionItem
        when (toggleItem.id) {
          APPLY_OPTION_ID -> toggleItem.setEnabled(
            !layerListSettings.isTopLayer(layerListSettings.selectedLayer)
          )
        }
        quickOptionAdapter?.notifyItemChanged(optionItem)
      }
    }
  }

  /**
   * On layer touch end, the text box should be saved.
   */
  @SourceAnnotation(triggerDelay = 30, value = ["EditorShowState.LAYER_TOUCH_END"])
  fun onLayerTouchEnd(menuState: UiStateMenu) {
    // Compares exact classes, so a subclass instance matches only panel data for its own class.
    if (menuState.currentPanelData.panelClass == javaClass) {
      saveLocalState()
    }
  }

  /**
   * A double tap opens the [ObviLixToolPanel].
   */
  @SourceAnnotation(value = ["EditorShowState.LAYER_DOUBLE_TAPPED"], doInitCall = false)
  @MainThread
  fun onLayerDoubleTapped() {
    // Skipped while detached; the end state is saved before the text design tool is pushed.
    if (isAttached) {
      saveEndState()
      openObviLixTool()
    }
  }

  /**
   * Only LayerListSettings takes part in this panel's undo and redo history.
   */
  override fun getHistorySettings(): Array<Class<LayerListSettings>> {
    return arrayOf(LayerListSettings::class.java)
  }

  /**
   * The Quick option bar will only be visible, if the [ObviLixOptionToolPanel] is selected.
   */
  @SourceAnnotation(
    triggerDelay = 30,
    ignoreReverts = true,
    value = ["UiStateMenu.TOOL_STACK_CHANGED"]
  )
  @MainThread
  fun onToolStackChanged(menuState: UiStateMenu) {
    // Identity check against this instance; INVISIBLE still keeps the bar's layout space.
    quickOptionListView?.visibility = if (menuState.currentToolPanel === this) View.VISIBLE else View.INVISIBLE
  }

  override fun onDetached() { /* Nothing */
  }

  /**
   * Get the obviLix setting.
   *
   */
  private fun getObviLixSettings(): ObviLixLayerSettings? {
    // Reads the live selection on each call, unlike the cached obviLixLayerSettings field.
    return layerListSettings.selectedLayer as? ObviLixLayerSettings
  }

  companion object {
    /**
     * The tool id string
     */
    const val TOOL_NAME = "imgly_tool_text_design_options"

    /**
     * Click dispatch and the toggle updates match these values against the ids of the configured
     * OptionItems.
     */
    private const val INVERT_OPTION_ID = 0
    private const val APPLY_OPTION_ID = 1
    private const val COMMIT_OPTION_ID = 2
    private const val UNDO_OPTION_ID = 3
    private const val REDO_OPTION_ID = 4
    private const val TEXT_DESIGN_OPTION_ID = 5
    private const val COLOR_OPTION_ID = 6
    private const val LAYOUT_OPTION_ID = 7
    private const val DURATION_OPTION_ID = 8

    /**
     * The Id to the default Layout of this panel
     */
    @JvmField
    val LAYOUT_RESOURCE = R.layout.pesdk_panel_text_design_options
  }
}
