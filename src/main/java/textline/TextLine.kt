/*
 * Lays out and paints one row of text. layout stores what createTextElements builds: by default a
 * single element, fitted to the content width by textFrame, whose height sets the row's height.
 * draw runs the background hook, then scales each element's text into its frame through
 * drawTextInFrame; the text is measured at FONT_SIZE. Temporary rects come from the MultiRect pool
 * and are recycled once their values are copied.
 */
package textline

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import app.obvilix.ObviLixElement
import app.obvilix.SizeValue
import app.text.StringWordList
import app.text.TextPaintHelper
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * One row of a text design. It is [width] wide; [layout] builds its elements and settles its
 * height, and [draw] paints it with its top left corner at the canvas origin.
 */
abstract class TextLine(
    val words: StringWordList,
    val width: Float,
    val attributes: TextLineAttributes,
) {
    /** The row's size; the height is known after [layout]. */
    val size = SizeValue(width, 0f)

    /** Space between the frame and the content, in pixels. */
    val padding: MultiRect = MultiRect.obtainPermanent(0f, 0f, 0f, 0f)

    /**
     * Each read of frame rewrites and returns this one rect, so a caller that keeps it must copy
     * it.
     */
    private val frameRect = MultiRect.obtainPermanent()

    /** The row's rect, from the origin to its size. */
    val frame: MultiRect
        get() = frameRect.apply { set(0f, 0f, size.width, size.height) }

    /** The frame less the padding, as a newly obtained rect. */
    open val contentFrame: MultiRect
        get() = MultiRect.obtainRect(frame).apply {
            // Example: width 300, height 70 and padding 10 on every side give 10, 10, 290, 60.
            top += padding.top
            left += padding.left
            right -= padding.right
            bottom -= padding.bottom
        }

    /** What the row shows, as built by the last [layout]. */
    var elements: List<ObviLixElement> = emptyList()
        private set

    /**
     * Builds what the row shows and settles its height; by default its words in one line across
     * the content width.
     */
    open fun createTextElements(): List<ObviLixElement> {
        // textFrame reads only the left, top and right of the element's frame, so it does not
        // matter that the height of the content frame is not yet settled.
        val element = ObviLixElement(words.joinWith(" "), contentFrame, attributes.fontAsset)
        val textFrame = textFrame(element, FONT_SIZE)
        element.frame.set(textFrame)
        // Example: a content width of 200 and text bounds of 2000 by 500 at FONT_SIZE give a scale
        // of 0.1 and a text height of 50; padding of 10 above and below makes the row 70 high.
        size.height = padding.top + textFrame.height() + padding.bottom
        textFrame.recycle()
        return listOf(element)
    }

    fun layout() {
        elements = createTextElements()
    }

    /**
     * The rect the element's text fills: the width of the element's frame and the height the text
     * takes at that width, placed at the frame's top left corner.
     */
    open fun textFrame(element: ObviLixElement, fontSize: Float): MultiRect {
        val bounds = TextPaintHelper(element.font).getTextPath(element.text, fontSize)
        // Text with empty bounds gets a scale of 0 and so a frame of zero height.
        val scale = if (bounds.width() > 0f) element.frame.width() / bounds.width() else 0f
        val textFrame = MultiRect.obtainRect(
            element.frame.left,
            element.frame.top,
            element.frame.right,
            element.frame.top + bounds.height() * scale
        )
        bounds.recycle()
        return textFrame
    }

    open fun draw(canvas: Canvas) {
        drawBackground(canvas)
        drawText(canvas)
    }

    open fun drawBackground(canvas: Canvas) {}

    open fun drawText(canvas: Canvas) {
        for (element in elements) {
            val paint = TextPaintHelper(element.font).createPaint {
                textSize = FONT_SIZE
                color = attributes.color
            }
            drawTextInFrame(canvas, element.text, paint, element.frame, true)
        }
    }

    companion object {
        /** Text is measured and drawn at this size and then scaled to its frame. */
        const val FONT_SIZE = 1000f

        /**
         * Draws [text] with [paint] so that its glyph bounds fill [frame]; with [keepAspect] the
         * text keeps its proportions and fills the frame's width.
         */
        @JvmStatic
        fun drawTextInFrame(canvas: Canvas, text: String, paint: TextPaint, frame: MultiRect, keepAspect: Boolean) {
            // The text is measured left aligned at the paint's size, which matches the alignment
            // set before drawing.
            val bounds = TextPaintHelper(paint.typeface).getTextPath(text, paint.textSize, alignment = Paint.Align.LEFT)
            // Text without glyphs, such as spaces, has empty bounds and keeps its size.
            val scaleX = if (bounds.width() > 0f) frame.width() / bounds.width() else 1f
            // Example: a frame of 200 by 50 and bounds of 2000 by 400 give scaleX 0.1; when
            // keeping aspect the text is 40 high, otherwise scaleY 0.125 stretches it to 50.
            val scaleY = if (keepAspect || bounds.height() <= 0f) scaleX else frame.height() / bounds.height()
            canvas.save()
            canvas.translate(frame.left, frame.top)
            canvas.scale(scaleX, scaleY)
            // Read in reverse, these steps move the top left corner of the text's bounds to the
            // origin, scale it, and place it on the frame's corner.
            canvas.translate(-bounds.left, -bounds.top)
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(text, 0f, 0f, paint)
            canvas.restore()
            bounds.recycle()
        }
    }
}
