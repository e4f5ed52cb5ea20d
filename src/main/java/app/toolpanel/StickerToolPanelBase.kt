/*
 * Base class for sticker tool panels. It supplies the sticker color list to the color option panel
 * and reports LayerListSettings as the settings its history covers. It also holds the selected
 * layer as image sticker settings from preAttach until onDetached.
 */
package app.toolpanel

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.ColorItem

abstract class StickerToolPanelBase(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfigSticker: UiConfigSticker = stateHandler[UiConfigSticker::class]
    var imageStickerLayerSettings: ImageStickerLayerSettings? = null
        private set

    override fun getHistoryLevel(): Int = -2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(
            LayerListSettings::class.java
        )

    /**
     * Read from UiConfigSticker on every call rather than cached.
     */
    override fun getColorList(): ArrayList<ColorItem> = uiConfigSticker.stickerColorList

    override fun onDetached() {
        super.onDetached()
        // Cleared on detach so the panel keeps no layer reference once it closes; preAttach sets
        // it again on the next attach.
        imageStickerLayerSettings = null
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // Null whenever selectedLayer is anything but an ImageStickerLayerSettings, so subclasses must
        // check it.
        imageStickerLayerSettings = layerListSettings.selectedLayer as? ImageStickerLayerSettings?
    }
}
