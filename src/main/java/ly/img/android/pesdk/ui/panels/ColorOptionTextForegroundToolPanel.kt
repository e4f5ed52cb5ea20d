/*
 * Color panel for the text foreground. setColor stores the color in the text UI state and, if a
 * text layer is selected, in that layer's sticker config.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import app.toolpanel.TextToolPanelBase

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) :
    TextToolPanelBase(stateHandler) {

    override fun setColor(color: Int) {
        // uiStateText is written even when no text layer is selected.
        uiStateText.setForegroundColor(color)
        currentTextLayerSettings?.let {
            it.stickerConfig.color = color
            // The layer is told of the change after stickerConfig is written.
            it.notifyConfigChanged()
        }
    }

    override fun getColorList() = textConfig.textColorList

    /**
     * Returns 0 when no text layer is selected.
     */
    override fun getColor() = currentTextLayerSettings?.stickerConfig?.color ?: 0

    companion object {
        const val TOOL_ID = "imgly_tool_text_foreground_color"
    }
}
