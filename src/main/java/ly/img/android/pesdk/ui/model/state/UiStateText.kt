/*
 * Holds the last font, text color, background color and alignment chosen for new text, each null
 * until set. Each getter returns the chosen value or asks UiConfigText for its default on every
 * call, so a changed default applies until the matching setter runs.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The font, colors and alignment the next new text starts with: the last ones chosen, else the
 * defaults of [UiConfigText].
 */
class UiStateText : ImglyState() {

    private var fontIdValue: String? = null
    private var alignmentValue: Paint.Align? = null
    private var textColorValue: Int? = null
    private var backgroundColorValue: Int? = null

    /**
     * Looked up through getStateModel each time it is read.
     */
    private val uiConfigText: UiConfigText
        get() = getStateModel(UiConfigText::class.java)

    fun getFontId(): String = fontIdValue ?: uiConfigText.resolveDefaultFont()

    fun setFontId(fontId: String) {
        fontIdValue = fontId
    }

    fun getTextColor(): Int = textColorValue ?: uiConfigText.resolveDefaultTextColor()

    /**
     * Sets the value that getTextColor returns.
     */
    fun setForegroundColor(color: Int) {
        textColorValue = color
    }

    fun getBackgroundColor(): Int = backgroundColorValue ?: uiConfigText.resolveDefaultTextBackgroundColor()

    fun setBackgroundColor(color: Int) {
        backgroundColorValue = color
    }

    fun getAlignment(): Paint.Align = alignmentValue ?: uiConfigText.getDefaultTextAlignment()

    fun setAlignment(alignment: Paint.Align) {
        alignmentValue = alignment
    }
}
