/*
 * Narrows a row's text frame on one side and draws a bar in the text colour into the freed space.
 */
package banderole

import android.graphics.Canvas
import android.graphics.Paint
import app.text.StringWordList
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import textline.SimpleTextLine

/**
 * A row whose text leaves a share of the width free on one [side], where a bar as high as a third
 * of the text runs from the edge to the text.
 */
class BanderoleTextLine(
    words: StringWordList,
    width: Float,
    attributes: TextLineAttributes,
    val side: Side,
) : SimpleTextLine(words, width, attributes) {

    enum class Side {
        left,
        right
    }

    override val contentFrame: MultiRect
        get() = super.contentFrame.apply {
            // The frame shrinks by a quarter of the row width on the chosen side, so at width 400
            // its left edge moves in by 100.
            if (side == Side.left) left += width * BANDEROLE_SHARE else right -= width * BANDEROLE_SHARE
        }

    override fun drawBackground(canvas: Canvas) {
        // Only the first element's frame places the bar, and a row with no elements draws nothing.
        val text = elements.firstOrNull()?.frame ?: return
        val barHeight = text.height() / 3f
        val gap = width * GAP_SHARE
        // At width 400 and a text height of 60, the bar is 20 high, centred on the text, and stops
        // 12 short of it.
        val bar = MultiRect.obtainRect(
            if (side == Side.left) frame.left else text.right + gap,
            text.centerY() - barHeight / 2f,
            if (side == Side.left) text.left - gap else frame.right,
            text.centerY() + barHeight / 2f
        )
        val paint = Paint().apply {
            isAntiAlias = true
            color = attributes.color
        }
        canvas.drawRect(bar, paint)
        bar.recycle()
    }

    companion object {
        const val BANDEROLE_SHARE = 0.25f
        const val GAP_SHARE = 0.03f
    }
}
