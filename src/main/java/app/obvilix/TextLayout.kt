package app.obvilix

import android.graphics.RectF

import java.util.ArrayList

import app.text.StringWordList
import textline.TextLine as TextRow
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import effects.FrameRenderer

class TextLayout(
    val text: String,
    val lines: ArrayList<StringWordList>,
    val relativeInsets: MultiRect,
    var relativeLineSpacing: Float,
    val rows: List<TextRow>,
    var background: FrameRenderer?,
    private val width: Float,
) {
    /**
     * Total height is the sum of all row heights, the line spacing between rows
     * and the top and bottom insets, all relative values scaled by [width].
     */
    fun measure(): SizeValue {
        // With no rows this is -1, so the height loses one spacing instead of adding one.
        val spacingCount = rows.size - 1
        var height = 0f
        for (row in rows) {
            height += row.size.height
        }
        // Example: three rows of height 20, spacing 0.1, width 100 give 60 + 2 × 10 = 80 before
        // insets.
        height += spacingCount * relativeLineSpacing * width
        val insets = RectF(
            relativeInsets.left * width,
            relativeInsets.top * width,
            relativeInsets.right * width,
            relativeInsets.bottom * width
        )
        // Only the vertical insets count toward the height.
        height += insets.top + insets.bottom
        return SizeValue(
            width = width,
            height = height
        )
    }
}
