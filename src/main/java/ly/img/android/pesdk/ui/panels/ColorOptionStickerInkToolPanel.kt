/*
 * Color panel for a sticker's colorize color. When imageStickerLayerSettings is null, setColor
 * does nothing and getColor reports 0.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import app.toolpanel.StickerToolPanelBase

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel @Keep constructor(stateHandler: StateHandler) :
    StickerToolPanelBase(stateHandler) {

    override fun setColor(color: Int) {
        imageStickerLayerSettings?.setColorizeColor(color)
    }

    override fun getColor() = imageStickerLayerSettings?.colorizeColor ?: 0

    companion object {
        const val TOOL_ID = "imgly_tool_sticker_ink_color"
    }

}
