/*
 * Lets the user pick a colour for the selected ObviLix layer from the text colour palette in
 * UiConfigObviLix. preAttach caches the selected layer, and onDetached clears that cache. setColor
 * always records the colour in UiStateObviLix, writes it to the cached layer when there is one,
 * and then saves local state. Calls therefore depend on preAttach having run first, since without
 * a cached layer only the UI state changes.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ColorItem

@Keep
class ObviLixColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
  private var currentObviLixLayerSettings: ObviLixLayerSettings? = null
  private var layerListSettings: LayerListSettings =
    stateHandler[LayerListSettings::class]

  private var obviLixConfig: UiConfigObviLix =
    stateHandler[UiConfigObviLix::class]

  private var obviLixUiState: UiStateObviLix =
    stateHandler[UiStateObviLix::class]

  override fun onDetached() {
    super.onDetached()
    currentObviLixLayerSettings = null
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    // The safe cast leaves the cache null when the selected layer is not an ObviLix layer, or when
    // there is no selected layer.
    currentObviLixLayerSettings =
      layerListSettings.getSelectedLayer() as? ObviLixLayerSettings
  }

  override fun setColor(color: Int) {
    obviLixUiState.setColor(color)
    currentObviLixLayerSettings?.color = color
    saveLocalState()
  }

  override fun getColor(): Int {
    // Falls back to 0 when no ObviLix layer is cached.
    return currentObviLixLayerSettings?.color ?: 0
  }

  override fun getColorList(): ArrayList<ColorItem> =
    obviLixConfig.getTextColorList()

  override fun getHistoryLevel(): Int {
      return -2
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
      // Undo history for this panel is tracked through the layer list state.
      return arrayOf(LayerListSettings::class.java)
  }

  companion object {
    const val TOOL_ID = "imgly_tool_text_design_color"
  }

}
