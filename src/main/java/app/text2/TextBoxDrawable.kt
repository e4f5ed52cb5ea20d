/*
 * Draws one line of text inside an optional rounded box and sizes the drawable from the measured
 * text bounds plus padding and margins. Subclasses supply the text through generateText and may
 * override the margins, text size, padding, corner radius and drawBox. All paints are built lazily
 * from the constructor colours, and a transparent colour turns a paint off. A transparent text
 * colour instead makes the text a cut-out of the box, done in an offscreen layer during draw. An
 * outline colour adds an offset stroke as a shadow plus a stroke over the text.
 */
package app.text2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.roundToInt

abstract class TextBoxDrawable(
    context: Context,
    private val textColor: Int,
    fontFamily: FontTextDrawable.FontFamily = FontTextDrawable.FontFamily.OpenSans,
    outlineColor: Int = Color.TRANSPARENT,
    boxColor: Int = Color.TRANSPARENT,
) : FontTextDrawable(context) {
    /** Margins around the box. */
    open val marginTop = 0f
    open val marginLeft = 0f
    open val marginRight = 0f
    open val marginBottom = 0f
    open val textSize = 200f
    open val padding = 70f
    open val cornerRadius = 50f
    val drawableFont = getDrawableFont(fontFamily)

    val boxPaint: Paint? by lazy {
        if (boxColor == Color.TRANSPARENT) return@lazy null
        Paint().apply {
            isAntiAlias = true
            color = boxColor
            style = Paint.Style.FILL
        }
    }

    /**
     * Lazy so an overridden textSize is read after the subclass is constructed; reading it in this
     * constructor would give the override's default 0f.
     */
    protected val basePaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
            textSize = this@TextBoxDrawable.textSize
            style = Paint.Style.FILL
            typeface = drawableFont.typeface
        }
    }

    val textPaint: TextPaint by lazy {
        TextPaint(basePaint).apply {
            if (textColor == Color.TRANSPARENT) {
                // Use white to cut out the text from the label background.
                color = Color.WHITE
                // SRC_OUT on the text is only needed if there is a label background.
                if (boxPaint != null) {
                    // SRC_OUT gives text alpha times one minus the box alpha, so glyph pixels over
                    // the box become fully transparent.
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                }
            } else {
                color = textColor
            }
        }
    }

    private val outlinePaint by lazy {
        // Null makes draw use a single fill pass with no shadow or outline.
        if (outlineColor == Color.TRANSPARENT) return@lazy null
        TextPaint(basePaint).apply {
            style = Paint.Style.STROKE
            strokeWidth = OUTLINE_STROKE_WIDTH
            color = outlineColor
        }
    }

    val text: String by lazy { generateText() }

    /** The bounds of the actual text from the font, enveloping drawn path. */
    val textBounds: MultiRect by lazy { drawableFont.getTextPath(text, textSize) }

    abstract fun generateText(): String

    /**
     * The box spans the drawable inset by the margins and is skipped when boxColor was
     * transparent. It draws in untranslated canvas coordinates, so draw must call it before
     * shifting by the text bounds.
     */
    open fun drawBox(canvas: Canvas) {
        boxPaint?.let { paintBox ->
            with(
                MultiRect.obtainRect(
                    marginLeft,
                    marginTop,
                    size.width - marginRight,
                    size.height - marginBottom,
                ),
            ) {
                canvas.drawRoundRect(
                    this,
                    cornerRadius,
                    cornerRadius,
                    paintBox,
                )
                recycle()
            }
        }
    }

    /**
     * For bounds 400 by 150, padding 70 and zero margins this gives 400 + 140 = 540 by 150 + 140 =
     * 290.
     */
    override fun calculateSize(): ImageSize {
        return ImageSize(
            (textBounds.width() + padding * 2 + marginLeft + marginRight).roundToInt(),
            (textBounds.height() + padding * 2 + marginTop + marginBottom).roundToInt(),
        )
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        val paintText = textPaint
        val paintOutline = outlinePaint
        // Without this layer, SRC_OUT would also clear whatever the canvas already held under the
        // box.
        if (textColor == Color.TRANSPARENT) {
            // Draw into a separate layer, so the transparent text can cut out the box.
            canvas.saveLayer(
                0f,
                0f,
                size.width.toFloat(),
                size.height.toFloat(),
                Paint(),
                Canvas.ALL_SAVE_FLAG,
            )
        }

        // Draw the box under the text.
        drawBox(canvas)
        // Moves the origin by the bounds' top-left so that corner, not the text's drawing origin,
        // lands at marginLeft + padding, marginTop + padding.
        canvas.translate(-textBounds.left, -textBounds.top)
        // With an outline, draw an offset outline as shadow first, then the text and the outline on top.
        if (paintOutline != null) {
            canvas.drawText(
                text,
                marginLeft + padding + SHADOW_OFFSET_X,
                marginTop + padding + SHADOW_OFFSET_Y,
                paintOutline,
            )
            canvas.drawText(
                text,
                marginLeft + padding,
                marginTop + padding,
                paintText,
            )
            // Drawing the outline last keeps the stroke over the fill instead of under it.
            canvas.drawText(
                text,
                marginLeft + padding,
                marginTop + padding,
                paintOutline,
            )
        } else {
            canvas.drawText(
                text,
                marginLeft + padding,
                marginTop + padding,
                paintText,
            )
        }
        // Pops the layer first, compositing the cut-out box onto the canvas; the final restore
        // then undoes the translate from the first save.
        if (textColor == Color.TRANSPARENT) {
            canvas.restore()
        }
        canvas.restore()
    }

    /**
     * Values are in canvas units; the shadow offset applies only to the first outline pass.
     */
    companion object {
        // Internal graphics constants for the text rendering.
        const val OUTLINE_STROKE_WIDTH = 6f
        const val SHADOW_OFFSET_X = 3.5f

        const val SHADOW_OFFSET_Y = 3f
    }
}
