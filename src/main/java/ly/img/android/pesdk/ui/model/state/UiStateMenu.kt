package ly.img.android.pesdk.ui.model.state

import android.util.Log
import annotations.ConstantsHolder
import events.SourceAnnotation
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * State of the main menu.
 * Contains the current tool stack.
 */
class UiStateMenu : ImglyState() {
  @ConstantsHolder
  private object UiStateMenuConstants {
    private const val TAG = "UiStateMenu"

    const val ACCEPT_AND_LEAVE_EVENT = "$TAG.ACCEPT_AND_LEAVE"
    const val CANCEL_AND_LEAVE_EVENT = "$TAG.CANCEL_AND_LEAVE"
    const val TOOL_STACK_CHANGED_EVENT = "$TAG.TOOL_STACK_CHANGED"
    const val ENTER_GROUND_EVENT = "$TAG.ENTER_GROUND"
    const val ENTER_TOOL_EVENT = "$TAG.ENTER_TOOL"
    const val LEAVE_TOOL_EVENT = "$TAG.LEAVE_TOOL"
    const val LEAVE_AND_REVERT_TOOL_EVENT = "$TAG.LEAVE_AND_REVERT_TOOL"

    const val ACCEPT_CLICKED_EVENT = "$TAG.ACCEPT_CLICKED"
    const val CANCEL_CLICKED_EVENT = "$TAG.CANCEL_CLICKED"

    const val CLOSE_CLICKED_EVENT = "$TAG.CLOSE_CLICKED"
    const val SAVE_CLICKED_EVENT = "$TAG.SAVE_CLICKED"

    const val REFRESH_PANEL_EVENT = "$TAG.REFRESH_PANEL"
  }

  // ---------------------------------------------------------------------------------------------
  companion object {
    private const val DEFAULT_TOOL_ID = "imgly_tool_mainmenu"
  }

  // ---------------------------------------------------------------------------------------------
  /**
   * Current tool entry of the menu.
   *
   * @return the current tool entry of the menu
   */
  @get:MainThread
  val currentToolEntry: ToolStackEntry
    // --------------------------------------------------------------------------------------------
    get() = toolStack[toolStack.size - 1]

  // --------------------------------------------------------------------------------------------
  /**
   * Current [PanelData] on the stack.
   *
   * @return the current [PanelData] on the stack
   */
  @get:MainThread
  val currentPanelData: PanelData
    // --------------------------------------------------------------------------------------------
    get() = toolStack[toolStack.size - 1].panelData

  // --------------------------------------------------------------------------------------------
  /**
   * Current [ly.img.android.pesdk.ui.panels.AbstractToolPanel] on the stack.
   *
   * @return the current [ly.img.android.pesdk.ui.panels.AbstractToolPanel] on the stack
   */
  @get:MainThread
  val currentToolPanel: AbstractToolPanel
    // --------------------------------------------------------------------------------------------
    get() = toolStack[toolStack.size - 1].toolPanel

  // --------------------------------------------------------------------------------------------
  private val progressState: ProgressState by lazy { getStateModel(ProgressState::class.java) }

  /**
   * In this class the id is read only in onCreate, so changing it later does not alter the stack.
   */
  var currentToolId: String? = null
  val currentToolIdOrDefault: String
    get() = currentToolId ?: DEFAULT_TOOL_ID

  // --------------------------------------------------------------------------------------------
  override fun onBind(stateHandler: StateHandler) {
    super.onBind(stateHandler)
    loadStateClass("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")
    // toolStack is lateinit, so touching it or any current* getter before onCreate throws
    // UninitializedPropertyAccessException.
    toolStack = ToolStack(stateHandler)
    // The root panel must be registered under this id in UiState, otherwise `!!` throws
    // NullPointerException.
    toolStack.pushPanel(UiState.findPanel(currentToolIdOrDefault)!!)
    // Dispatched after the push so listeners already see the root entry as current.
    dispatchEvent(UiStateMenuConstants.TOOL_STACK_CHANGED_EVENT)
    dispatchEvent(UiStateMenuConstants.ENTER_TOOL_EVENT)
  }

  /**
   * The current stack of tools.
   */
  lateinit var toolStack: ToolStack
    private set

  /**
   * Returns the [ToolStackEntry] below the entry of the given [ly.img.android.pesdk.ui.panels.AbstractToolPanel],
   * or null if there is none or the [ly.img.android.pesdk.ui.panels.AbstractToolPanel] is not in the stack.
   *
   * @param toolPanel the toolPanel to find
   * @return the [ToolStackEntry] below the entry of the [ly.img.android.pesdk.ui.panels.AbstractToolPanel]
   * or null.
   */
  fun findToolStackEntry(toolPanel: AbstractToolPanel): ToolStackEntry? {
    // indexOfFirst gives -1 when the panel is absent, so i becomes -2 and getOrNull returns null.
    // The bottom panel gives -1 and also null. For the stack [main, crop, text], passing text
    // returns the crop entry.
    val i = toolStack.indexOfFirst { it.toolPanel == toolPanel } - 1
    return toolStack.getOrNull(i)
  }

  // --------------------------------------------------------------------------------------------
  fun onAcceptClicked() {
    dispatchEvent(UiStateMenuConstants.ACCEPT_CLICKED_EVENT)
  }

  fun onCancelClicked() {
    dispatchEvent(UiStateMenuConstants.CANCEL_CLICKED_EVENT)
  }

  /**
   * Removes the top [ToolStackEntry] from the stack and detach the [ly.img.android.pesdk.ui.panels.AbstractToolPanel].
   *
   * @param isReverting true if the detachment is a revert detachment (will call [AbstractToolPanel.revertChanges])
   */
  @MainThread
  fun leaveTool(isReverting: Boolean) {
    // The root entry is never popped. With one or zero entries nothing happens and no event fires.
    if (toolStack.size <= 1) return

    val currentTool = currentToolEntry

    if (currentTool.toolPanel.canDetach()) {
      // Fired while the panel is still on top, so listeners still see it as currentToolEntry.
      dispatchEvent(if (isReverting) UiStateMenuConstants.CANCEL_AND_LEAVE_EVENT else UiStateMenuConstants.ACCEPT_AND_LEAVE_EVENT)
      // Removed before detach, so during detach and revert the panel is no longer the current
      // entry.
      toolStack.remove(currentTool)
      currentTool.toolPanel.detach(isReverting)
      // revertChanges runs after detach and before onDetach, and only when reverting.
      if (isReverting) currentTool.toolPanel.revertChanges()
      currentTool.toolPanel.onDetach()
      dispatchEvent(UiStateMenuConstants.TOOL_STACK_CHANGED_EVENT)
      dispatchEvent(if (isReverting) UiStateMenuConstants.LEAVE_AND_REVERT_TOOL_EVENT else UiStateMenuConstants.LEAVE_TOOL_EVENT)

      // ENTER_GROUND fires only once the stack is back to the root entry alone.
      if (toolStack.size == 1) dispatchEvent(UiStateMenuConstants.ENTER_GROUND_EVENT)
    } else {
      // The panel stays on the stack and no stack events fire.
      currentTool.toolPanel.onDetachPrevented(isReverting)
    }
  }

  /**
   * Closes the menu.
   */
  fun onCloseClicked() {
    // Close and save clicks are ignored while an export is running.
    if (!progressState.isExporting) {
      dispatchEvent(UiStateMenuConstants.CLOSE_CLICKED_EVENT)
    }
  }

  fun onSaveClicked() {
    if (!progressState.isExporting) {
      dispatchEvent(UiStateMenuConstants.SAVE_CLICKED_EVENT)
    }
  }

  /**
   * Updates the current tool when the selected layer changes.
   *
   * @param layerListSettings The [LayerListSettings] that promoted this event.
   */
  @SourceAnnotation(ignoreReverts = true, value = ["LayerListSettings.SELECTED_LAYER"])
  @MainThread
  fun onSelectedLayerChanged(layerListSettings: LayerListSettings) {
    when (val selectedLayer = layerListSettings.selectedLayer) {
      // With no selected layer the stack returns to root. A layer whose layerName is null leaves
      // the stack untouched.
      null -> resetToolStack()
      else -> selectedLayer.layerName?.let { selectToolById(it) }
    }
  }

  /**
   * Removes all [ToolStackEntry] from the stack except the first one (MAIN MENU) and detach every [ly.img.android.pesdk.ui.panels.AbstractToolPanel].
   */
  @SourceAnnotation(ignoreReverts = true, value = ["LoadSettings.SOURCE"])
  @MainThread
  fun resetToolStack() {
    // isDetaching makes a nested call return at once if detaching a panel leads back into
    // resetToolStack.
    if (toolStack.size > 1 && isDetaching.not()) {
      isDetaching = true
      var isRevert = true

      for (i in toolStack.size - 1 downTo 1) {
        // Pops from the top down and keeps index 0. detach(false) is not a revert, so
        // revertChanges is not called.
        toolStack.removeLast().toolPanel.detach(false)
        isRevert = false
      }
      dispatchEvent(UiStateMenuConstants.TOOL_STACK_CHANGED_EVENT)
      dispatchEvent(if (isRevert) UiStateMenuConstants.ENTER_TOOL_EVENT else UiStateMenuConstants.LEAVE_TOOL_EVENT)
      dispatchEvent(UiStateMenuConstants.ENTER_GROUND_EVENT)
      isDetaching = false
    }
  }

  // --------------------------------------------------------------------------------------------
  /**
   * Calls [.replaceTool] with a [PanelData] with the given `toolID`.
   * If there is no [PanelData] for the given `toolID` it will call [.resetToolStack].
   *
   * @param toolId a unique id of a [PanelData]
   */
  @MainThread
  fun selectToolById(toolId: String) {
    val panelData = UiState.findPanel(toolId)

    if (panelData == null) {
      resetToolStack()
    } else {
      replaceTool(panelData)
    }
  }

  // --------------------------------------------------------------------------------------------
  /**
   * Pop all [ToolStackEntry] except the first one off the stack and push the new tool on the top.
   * If the current top [ToolStackEntry] has the same [PanelData] only calls [AbstractToolPanel.refresh].
   *
   * @param newTool the [PanelData] of the new [ly.img.android.pesdk.ui.panels.AbstractToolPanel].
   */
  @MainThread
  fun replaceTool(newTool: PanelData) {
    val currentToolStackEntry = currentToolEntry

    // Compared with equals. The same panel is refreshed in place, with no stack events and no
    // detach.
    if (currentToolStackEntry.panelData == newTool) {
      currentToolStackEntry.toolPanel.refresh()
      return
    }

    // Example: [main, a, b] pops b and then a, pushes the new tool to give [main, new], and fires
    // LEAVE_TOOL. [main] pops nothing and fires ENTER_TOOL.
    var isReverting = true
    for (position in toolStack.size - 1 downTo 1) {
      toolStack.removeAt(position).toolPanel.detach(false)
      isReverting = false
    }

    toolStack.pushPanel(newTool)
    dispatchEvent(UiStateMenuConstants.TOOL_STACK_CHANGED_EVENT)
    // ENTER_TOOL only if no tool was removed from the stack before pushing.
    dispatchEvent(if (isReverting) UiStateMenuConstants.ENTER_TOOL_EVENT else UiStateMenuConstants.LEAVE_TOOL_EVENT)
  }

  // --------------------------------------------------------------------------------------------
  /**
   * Calls [.pushTool] with a [PanelData] with the given `toolID`.
   * If there is no [PanelData] for the given `toolID` it will call [.resetToolStack].
   *
   * @param toolId a unique id of a [PanelData]
   */
  fun pushToolById(toolId: String) {
    val panelData = UiState.findPanel(toolId)

    if (panelData == null) {
      resetToolStack()
    } else {
      pushTool(panelData)
    }
  }

  /**
   * Push a new `toolPanel` on the top of the stack.
   * If the current top [ToolStackEntry] has the same [PanelData], nothing is pushed and the refresh panel event is dispatched.
   *
   * @param newTool the [PanelData] of the new [ly.img.android.pesdk.ui.panels.AbstractToolPanel].
   */
  @MainThread
  fun pushTool(newTool: PanelData) {
    // Only the top entry is compared, so a PanelData that sits deeper in the stack can still be
    // pushed again.
    if (newTool == currentToolEntry.panelData) {
      dispatchEvent(UiStateMenuConstants.REFRESH_PANEL_EVENT)
      return
    }
    toolStack.pushPanel(newTool)

    dispatchEvent(UiStateMenuConstants.TOOL_STACK_CHANGED_EVENT)
    dispatchEvent(UiStateMenuConstants.ENTER_TOOL_EVENT)
  }

  /**
   * `true` if the stack size is <= 1
   *
   * @return `true` if the stack size is <= 1
   */
  @get:MainThread
  val isAtRoot: Boolean get() = toolStack.size <= 1

  // --------------------------------------------------------------------------------------------
  /**
   * Flag that is set while [resetToolStack] detaches panels.
   */
  private var isDetaching: Boolean = false

  /**
   * A representation of the stack of tools, with it's [toolPanel].
   *
   * @param toolPanel it's toolPanel
   * @param panelData it's panelData
   */
  class ToolStackEntry(
      @JvmField
      val panelData: PanelData,

      @JvmField
      val toolPanel: AbstractToolPanel
  )


  // --------------------------------------------------------------------------------------------
  /**
   * Represents a list of [ToolStackEntry] for sub-menus.
   * The top entry of the stack is the last element.
   */
  class ToolStack
  /**
   * Only code in the same module can create a stack. onCreate builds the one this state uses.
   */
  internal constructor(
      private val stateHandler: StateHandler
  ) : ArrayList<ToolStackEntry>() {
    /**
     * Adds a `toolPanel` with the same `stateHandler` as this [ToolStack]
     * and the `panelData` to the stack.
     *
     * @param panelData The `panelData` that creates the `toolPanel` to the stack.
     * @return `true` if the `toolPanel` was added successfully.
     */
    fun pushPanel(panelData: PanelData): Boolean {
      // The panel is created with the same StateHandler that owns this stack.
      val settingsEntry = panelData.createToolPanel(stateHandler)

      // When no panel could be created, the error is logged, false is returned and the stack is
      // unchanged.
      return if (settingsEntry != null) {
        super.add(ToolStackEntry(panelData, settingsEntry))
      } else {
        Log.e("IMGLY",
            "Panel class not found," + " you may not have included the package")
        false
      }
    }
  }
}
