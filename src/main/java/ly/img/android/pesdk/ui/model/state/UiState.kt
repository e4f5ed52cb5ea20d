package ly.img.android.pesdk.ui.model.state

import annotations.ConstantsHolder
import events.SourceAnnotation
import kotlin.jvm.JvmStatic
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

class UiState : ImglyState() {

  companion object {
    /**
     * Companion-level maps are shared by every UiState instance in the process, so panels and
     * titles added here are seen by all of them.
     */
    private var titleConfigMap = ConfigMap(TitleData::class.java)

    private var panelConfigMap = ConfigMap(PanelData::class.java)

    /**
     * Add your custom [ly.img.android.pesdk.ui.model.data.PanelData] to the EditorUi.
     *
     * @param panel the panel data you want to add
     * @return the internal map
     * @see ly.img.android.pesdk.ui.model.data.PanelData
     */
    @JvmStatic
    fun addPanel(panel: PanelData): ConfigMap<PanelData> {
      return panelConfigMap.add(panel)
    }

    /**
     * Add your custom [TitleData] to the EditorUi.
     *
     * @param title the title data you want to add
     * @return the internal map
     * @see TitleData
     */
    @JvmStatic
    fun addTitle(title: TitleData): ConfigMap<TitleData> {
      return titleConfigMap.add(title)
    }

    /**
     * Get [PanelData] by id
     *
     * @param id the id of the [PanelData]
     */
    @JvmStatic
    fun findPanel(id: String): PanelData? {
      return panelConfigMap.get(id)
    }

    /**
     * Get [TitleData] by id
     *
     * @param id the id of the [TitleData]
     */
    @JvmStatic
    fun findTitle(id: String): TitleData? {
      return titleConfigMap.get(id)
    }

    /**
     * Remove your custom [PanelData] from the EditorUi.
     *
     * @param panel the panel you want to remove
     * @return the internal map
     * @see PanelData
     */
    @JvmStatic
    fun removePanel(panel: PanelData): ConfigMap<PanelData> {
      return panelConfigMap.remove(panel)
    }

    /**
     * Remove your custom [TitleData] from the EditorUi.
     *
     * @param title the title you want to remove
     * @return the internal map
     * @see TitleData
     */
    @JvmStatic
    fun removeTitle(title: TitleData): ConfigMap<TitleData> {
      return titleConfigMap.remove(title)
    }
  }

  /** Id of the current tool's panel. */
  var toolId: String? = null

  // -------------------------------------------------------------------------------------------
  @ConstantsHolder
  private object UiStateConstants {
    private const val TAG = "UiState"

    /**
     * Resolves to "UiState.TOOL_MODE".
     */
    const val TOOL_MODE_EVENT = "$TAG.TOOL_MODE"
  }

  /**
   * Returns the title data of our current focused `tool`
   */
  val titleData: TitleData?
    // -------------------------------------------------------------------------------------------
    get() {
      val toolId = this.toolId
      // With no current tool the map is not consulted at all.
      return if (toolId == null) null else titleConfigMap.get(toolId)
    }

  // -------------------------------------------------------------------------------------------
  @SourceAnnotation(ignoreReverts = true, value = ["UiStateMenu.TOOL_STACK_CHANGED"])
  fun onToolStackChanged(menuState: UiStateMenu) {
    // Runs on every tool stack change, so toolId and therefore titleData always follow the panel
    // on top of the stack.
    toolId = menuState.currentPanelData.id
  }
}
