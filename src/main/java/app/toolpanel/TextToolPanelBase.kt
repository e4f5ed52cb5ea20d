/*
 * Base class for text tool panels. It exposes the text UI config and state to subclasses and
 * reports LayerListSettings for history. It also holds the selected layer as text settings between
 * preAttach and onDetached.
 */
package app.toolpanel

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel

abstract class TextToolPanelBase(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    /**
     * Both are looked up once at construction and left public so subclasses can read them.
     */
    val textConfig: UiConfigText = stateHandler[UiConfigText::class]
    val uiStateText: UiStateText = stateHandler[UiStateText::class]

    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]

    var currentTextLayerSettings: TextLayerSettings? = null
        private set

    override fun getHistoryLevel(): Int = -2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onDetached() {
        super.onDetached()
        // Cleared after the parent detaches so no stale layer survives; the next preAttach reads
        // the current selection again.
        currentTextLayerSettings = null
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // Null whenever selectedLayer is anything but a TextLayerSettings, so subclasses must check
        // it.
        currentTextLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings?
    }
}
