/*
 * Lets the user edit the selected text layer: it fills two horizontal lists, options and quick
 * options, from UiConfigText and sends each item click, by its id, to an action. Each action
 * pushes another tool, changes the layer's sticker config or transforms the layer, and most then
 * save local state. onAttached sets up the lateinit views, adapters and quickOptionList, and the
 * event handlers that use them depend on it having run. The selected layer is cached in
 * textLayerSettings when the panel attaches or refreshes, and cleared on detach, so actions after
 * detach do nothing. The event handlers keep the quick toggles in step with history and layer
 * order, and copy the sticker config back into the color and alignment items.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import ly.img.android.R

import androidx.annotation.Keep

import layout.ViewAnimatorListener

import events.SourceAnnotation as OnEvent

import androidx.annotation.MainThread

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView

open class TextOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemAdapter.ItemClickListener<OptionItem> {

  private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val uiConfigText: UiConfigText = stateHandler.getStateModel(UiConfigText::class.java)
  val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)

  /**
   * Actions use this cached layer, not currentTextLayerSettings, so a change of selection takes
   * effect only after refresh or onAttached runs again.
   */
  private var textLayerSettings: TextLayerSettings? = null
  /**
   * Set from the layer's config in onAttached and advanced only by cycleAlignment.
   */
  private var alignment: Paint.Align = Paint.Align.LEFT
  /**
   * These start as the uiConfigText defaults. onAttached replaces them with the layer's colors
   * before buildOptionList copies them into the color items.
   */
  private var defaultForegroundColor = uiConfigText.resolveDefaultTextColor()
  private var defaultBackgroundColor = uiConfigText.resolveDefaultTextBackgroundColor()

  private lateinit var optionsListView: HorizontalListView
  private lateinit var quickOptionListView: HorizontalListView

  private lateinit var listAdapter: ItemAdapter
  private lateinit var quickListAdapter: ItemAdapter

  /**
   * This is the same list the quick adapter shows, so the handlers below change its items in place
   * and then notify the adapter.
   */
  private lateinit var quickOptionList: ArrayList<OptionItem>

  /**
   * These three point at items of the option list, found by id in onAttached. Each stays null if
   * no item has that id or the item has another type, and then its updates are skipped.
   */
  private var foregroundColorOption: TextStickerColorOption? = null
  private var backgroundColorOption: TextStickerColorOption? = null
  private var alignOption: TextStickerAlignOption? = null

  /**
   * Null whenever layerListSettings.selectedLayer is not a TextLayerSettings. Every action below goes
   * through ?. and does nothing in that case.
   */
  val currentTextLayerSettings: TextLayerSettings?
    get() {
      val settings = layerListSettings.selectedLayer
      if (settings is TextLayerSettings) {
        return settings
      }
      return null
    }

  override fun refresh() {
    // Reads the selection again, then copies its config into the color and alignment items.
    textLayerSettings = currentTextLayerSettings
    updateOptionsFromConfig()
  }

  @OnEvent(doInitCall = false, value = ["EditorShowState.LAYER_DOUBLE_TAPPED"])
  @MainThread
  open fun onLayerDoubleTapped() {
    // The lists and adapters exist only while the panel is attached.
    if (isAttached) {
      saveEndState()
      showTextToolMenu()
    }
  }

  override fun getLayoutResource(): Int = LAYOUT_RESOURCE

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    textLayerSettings = currentTextLayerSettings
    val config = textLayerSettings?.stickerConfig
    // With no text layer selected, this gives LEFT and the two uiConfigText default colors.
    alignment = config?.align ?: Paint.Align.LEFT
    defaultForegroundColor = config?.color ?: uiConfigText.resolveDefaultTextColor()
    defaultBackgroundColor = config?.backgroundColor ?: uiConfigText.resolveDefaultTextBackgroundColor()

    // buildOptionList reads alignment and the default colors, so it must run after they are set
    // above.
    val list = buildOptionList()
    list.forEach { it ->
      if (it is TextStickerOption) {
        // Only TextStickerOption items are matched, and the as? casts leave a field null if the
        // item has the wrong subclass.
        when (it.id) {
          OPTION_FOREGROUND_COLOR -> foregroundColorOption = it as? TextStickerColorOption
          OPTION_BACKGROUND_COLOR -> backgroundColorOption = it as? TextStickerColorOption
          OPTION_ALIGNMENT -> alignOption = it as? TextStickerAlignOption
        }
      }
    }
    listAdapter = ItemAdapter()
    listAdapter.setDataSource(list)
    listAdapter.setItemClickListener(this)
    optionsListView = panelView.findViewById(R.id.optionList)
    optionsListView.adapter = listAdapter

    quickOptionListView = panelView.findViewById(R.id.quickOptionList)
    quickListAdapter = ItemAdapter()
    // Goes through the open method so subclasses can supply their own quick options.
    quickOptionList = createQuickOptionList()
    quickListAdapter.setDataSource(quickOptionList)
    quickListAdapter.setItemClickListener(this)
    quickOptionListView.adapter = quickListAdapter
  }

  open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfigText.quickOptionsList
  }

  override fun onDetached() {
    // Later clicks and events then act on no layer.
    textLayerSettings = null
  }

  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    // Deactivates the layer before the base class detaches.
    textLayerSettings?.setActive(false)
    return super.onBeforeDetach(panelView, revertChanges)
  }

  override fun onItemClick(entity: OptionItem) {
    // Ids with no branch are ignored. OPTION_FLIP_OFF flips horizontally, OPTION_FLIP_ON
    // vertically, and OPTION_LAYER_CONFIG brings the layer to the front.
    when (entity.id) {
      OPTION_BACK -> {
        clearLayerSelection()
      }
      OPTION_TEXT -> {
        showTextToolMenu()
      }
      OPTION_FONT -> {
        showFontTool()
      }
      OPTION_FOREGROUND_COLOR -> {
        showForegroundColorTool()
      }
      OPTION_BACKGROUND_COLOR -> {
        showBackgroundColorTool()
      }
      OPTION_ALIGNMENT -> {
        cycleAlignment()
      }
      OPTION_FLIP_OFF -> {
        flipLayer(false)
      }
      OPTION_FLIP_ON -> {
        flipLayer(true)
      }
      OPTION_LAYER_CONFIG -> {
        commitTextLayer()
      }
      OPTION_COMMIT -> {
        finishTextLayerEdit()
      }
      OPTION_ROTATION_INVERT -> {
        invertRotation()
      }
      OPTION_UNDO -> {
        undoLocalState()
      }
      OPTION_REDO -> {
        redoLocalState()
      }
      OPTION_DURATION -> {
        showSpriteDurationTool()
      }
      else -> {}
    }
  }

  override fun createShowAnimator(panelView: View): Animator {
    // Fades both lists in and slides each up from its own height. For example, a list 120 px high
    // starts at translationY 120 and ends at 0 over 300 ms.
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f)
      )
      addListener(ViewAnimatorListener(optionsListView, quickOptionListView))
      duration = 300
    }
  }

  override fun createExitAnimator(panelView: View): Animator {
    // Fades the whole panel out and slides it down by the options list's height, not the panel's
    // own.
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
      )
      addListener(ViewAnimatorListener(panelView))
      duration = 300
    }
  }

  @OnEvent("LayerListSettings.LAYER_LIST", "LayerListSettings.SELECTED_LAYER")
  @MainThread
  open fun onLayerListChanged() {
    quickOptionList.forEach {
      if (it is ToggleOption) {
        when (it.id) {
          // Enabled only while the selected layer is not the top layer, since bringing a layer to
          // the front does nothing once it is on top.
          OPTION_LAYER_CONFIG -> it.setEnabled(!layerListSettings.isTopLayer(layerListSettings.selectedLayer))
        }
        // Every ToggleOption row is notified, including those whose id matched no branch.
        quickListAdapter.notifyItemChanged(it)
      }
    }
  }

  @OnEvent("HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED")
  @MainThread
  open fun onHistoryChanged(historyState: HistoryState) {
    quickOptionList.forEach {
      if (it is ToggleOption) {
        when (it.id) {
          // REDO consults only canRedo(1) and UNDO only canUndo(1), each recomputed from historyState.
          OPTION_REDO, OPTION_UNDO -> it.setEnabled((it.id == OPTION_REDO && historyState.canRedo(1)) || (it.id == OPTION_UNDO && historyState.canUndo(1)))
        }
        quickListAdapter.notifyItemChanged(it)
      }
    }
  }

  @OnEvent(triggerDelay = 30, value = ["UiStateMenu.TOOL_STACK_CHANGED"])
  @MainThread
  open fun onToolStackChanged(menuState: UiStateMenu) {
    // INVISIBLE rather than GONE, so the list keeps its layout space while another tool is on top.
    quickOptionListView.visibility = if (menuState.currentToolPanel == this) View.VISIBLE else View.INVISIBLE
  }

  @OnEvent(triggerDelay = 30, value = ["EditorShowState.LAYER_TOUCH_END"])
  open fun onLayerTouchEnd(menuState: UiStateMenu) {
    // javaClass is the runtime class, so a subclass saves only when currentPanelData.panelClass names that exact
    // subclass.
    if (menuState.currentPanelData.panelClass == javaClass) {
      saveLocalState()
    }
  }

  open fun buildOptionList(): ArrayList<OptionItem> {
    // The items of uiConfigText.optionList are changed in place and that same list is returned.
    val list = uiConfigText.optionList
    list.forEach {
      when (it.id) {
        OPTION_FOREGROUND_COLOR -> {
          (it as? TextStickerColorOption)?.setColorIndex(defaultForegroundColor)
        }
        OPTION_BACKGROUND_COLOR -> {
          (it as? TextStickerColorOption)?.setColorIndex(defaultBackgroundColor)
        }
        OPTION_ALIGNMENT -> {
          (it as? TextStickerAlignOption)?.setAlign(alignment)
        }
      }
    }
    return list
  }

  open fun showForegroundColorTool() {
    // The foreground color, font and duration tools save local state before they are pushed. The
    // background color and text tools do not.
    saveLocalState()
    uiStateMenu.pushToolById("imgly_tool_text_foreground_color")
  }

  open fun showBackgroundColorTool() {
    uiStateMenu.pushToolById("imgly_tool_text_background_color")
  }

  open fun showSpriteDurationTool() {
    saveLocalState()
    uiStateMenu.pushToolById("imgly_tool_sprite_duration")
  }

  open fun showTextToolMenu() {
    uiStateMenu.pushToolById("imgly_tool_text")
  }

  open fun showFontTool() {
    saveLocalState()
    uiStateMenu.pushToolById("imgly_tool_text_font")
  }

  open fun cycleAlignment() {
    // Steps LEFT → CENTER → RIGHT → LEFT, so CENTER becomes RIGHT. The item, the layer config and
    // UiStateText all get the new value, but nothing is saved to history here.
    alignment = when (alignment) {
      Paint.Align.LEFT -> Paint.Align.CENTER
      Paint.Align.CENTER -> Paint.Align.RIGHT
      Paint.Align.RIGHT -> Paint.Align.LEFT
    }
    alignOption?.let {
      it.setAlign(alignment)
      listAdapter.notifyItemChanged(it)
    }
    setTextAlignment(alignment)
    uiStateText.setAlignment(alignment)
  }

  open fun setTextAlignment(align: Paint.Align?) {
    // Both calls do nothing when no text layer is cached or it has no stickerConfig.
    textLayerSettings?.stickerConfig?.setAlign(align)
    textLayerSettings?.notifyConfigChanged()
  }

  open fun flipLayer(vertical: Boolean) {
    // true flips vertically and false flips horizontally, and either way local state is saved
    // after.
    if (vertical) {
      textLayerSettings?.flipVertical()
    } else {
      textLayerSettings?.flipHorizontal()
    }
    saveLocalState()
  }

  open fun invertRotation() {
    (textLayerSettings as? SpriteLayerSettings)?.let {
      // Sets the layer's rotation to the negated transform rotation, so 90 becomes -90. State is
      // saved even when the cached layer is not a SpriteLayerSettings.
      it.setRotation(-stateHandler.getStateModel(TransformSettings::class.java).rotation)
    }
    saveLocalState()
  }

  open fun commitTextLayer() {
    // With no cached layer, nothing is moved and nothing is saved.
    textLayerSettings?.let {
      layerListSettings.bringToFront(it)

      saveLocalState()
    }
  }

  open fun finishTextLayerEdit() {
    textLayerSettings?.let {
      // The layer is removed before the end state is saved, so the saved state no longer contains
      // it.
      layerListSettings.removeLayer(it)

      saveEndState()
    }
  }

  open fun clearLayerSelection() {
    // Local state is saved before the selection is cleared by selectLayer(null).
    saveLocalState()
    layerListSettings.selectLayer(null)
    // With the selection cleared, the text tool opens with no layer selected.
    uiStateMenu.pushToolById("imgly_tool_text")
  }

  @OnEvent("TextLayerSettings.CONFIG")
  open fun updateOptionsFromConfig() {
    // Each item is set and its row redrawn. The whole step is skipped when the layer or its
    // stickerConfig is null, and each item is skipped when its field is null.
    textLayerSettings?.let { textLayerSettings ->
      textLayerSettings.stickerConfig?.let { stickerConfig ->
        foregroundColorOption?.let {
          it.setColorIndex(stickerConfig.color)
          listAdapter.notifyItemChanged(it)
        }
        backgroundColorOption?.let {
          it.setColorIndex(stickerConfig.backgroundColor)
          listAdapter.notifyItemChanged(it)
        }
        alignOption?.let {
          it.setAlign(stickerConfig.align)
          listAdapter.notifyItemChanged(it)
        }
      }
    }
  }

  companion object {
    /**
     * This tool's id, used to push this panel in the same way pushToolById opens the other tools
     * above.
     */
    const val TOOL_ID = "imgly_tool_text_options"

    /**
     * These ids are compared against the id of the items from uiConfigText, so they must match the
     * ids those items carry.
     */
    const val OPTION_BACK = 0
    const val OPTION_TEXT = 1
    const val OPTION_FONT = 2
    const val OPTION_FOREGROUND_COLOR = 3
    const val OPTION_BACKGROUND_COLOR = 4
    const val OPTION_ALIGNMENT = 5
    const val OPTION_FLIP_OFF = 6
    const val OPTION_FLIP_ON = 7
    const val OPTION_LAYER_CONFIG = 8
    const val OPTION_COMMIT = 9
    const val OPTION_ROTATION_INVERT = 10
    const val OPTION_UNDO = 11
    const val OPTION_REDO = 12
    const val OPTION_DURATION = 13

    val LAYOUT_RESOURCE: Int = R.layout.imgly_panel_tool_text_options
  }

  /**
   * Only LayerListSettings is tracked for this panel's history.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  open val uiStateMenu: UiStateMenu
    get() = stateHandler.getStateModel(UiStateMenu::class.java)

}
