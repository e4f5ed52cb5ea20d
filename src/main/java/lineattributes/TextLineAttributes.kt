package lineattributes

import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * Font, alignment, colour and line spacing of one row of a text design.
 */
class TextLineAttributes @JvmOverloads constructor(
    var fontAsset: FontAsset = FontAsset.DEFAULT,
    align: Paint.Align = Paint.Align.LEFT,
) {
    var alignment: Paint.Align = align

    @ColorInt
    var color: Int = Color.WHITE

    private var spacing = 1f

    /** Line height factor of text that wraps inside the row. */
    val lineSpacing: Float
        get() = spacing

    fun setLineSpacing(lineSpacing: Float) {
        spacing = lineSpacing
    }

    companion object {
        /** Attributes of rows that show no text of their own. */
        @JvmField
        val DEFAULT = TextLineAttributes()
    }
}
