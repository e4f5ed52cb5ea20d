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

/**
 * Binds to an image sticker layer while attached and offers the sticker colour list.
 */
abstract class StickerToolPanelBase(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfigSticker: UiConfigSticker = stateHandler[UiConfigSticker::class]
    var imageStickerLayerSettings: ImageStickerLayerSettings? = null
        private set

    override val historyLevel: Int
        get() = -2

    /**
     * Only LayerListSettings is recorded for history.
     */
    override val historySettings: Array<Class<out Settings<*>>>
        get() = arrayOf(
            LayerListSettings::class.java
        )

    override val colorList: ArrayList<ColorItem>
        get() = uiConfigSticker.J0()

    override fun onDetached() {
        super.onDetached()
        // Dropped on detach so the panel does not keep the layer once it is closed.
        imageStickerLayerSettings = null
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // Null whenever W0() returns anything but an ImageStickerLayerSettings, so subclasses must
        // check it.
        imageStickerLayerSettings = layerListSettings.W0() as? ImageStickerLayerSettings?
    }
}
