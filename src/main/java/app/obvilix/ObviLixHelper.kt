/*
 * layout must run before draw: it builds the design at the fixed width LAYOUT_WIDTH and keeps the
 * layout, its measured size and the seed. draw then scales that size to the requested width, and
 * it does nothing until layout has run.
 */
package app.obvilix

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.ObviLix
import random.sampling.ParkMillerRandom
import text.sticker.ImageBackgroundBlock

/**
 * Lays a text design out for a text and draws it, in one colour, at any width.
 */
class ObviLixHelper(private val stateHandler: StateHandler) {

    private var textLayout: TextLayout? = null
    private var size: SizeValue = SizeValue.ZERO
    private var seed = 0L

    val isLaidOut: Boolean
        get() = textLayout != null

    /** Width divided by height of the laid out design. */
    val aspectRatio: Float
        get() = size.aspectRatio

    /**
     * Lays [text] out with [obviLix]; the same [seed] always gives the same layout.
     */
    fun layout(obviLix: ObviLix, text: String, seed: Long) {
        obviLix.bindStateHandler(stateHandler)
        obviLix.notifyListeners(seed)
        val layout = obviLix.createLayout(text, LAYOUT_WIDTH)
        this.seed = seed
        size = layout.measure()
        // Set last, so isLaidOut only turns true once size and seed are stored.
        textLayout = layout
    }

    /**
     * Draws the design [width] wide at the canvas origin in [color]: its rows, their masks and
     * its frame effect. Inverted, the design is cut out of a block of that colour.
     */
    fun draw(canvas: Canvas, width: Float, @ColorInt color: Int, inverted: Boolean) {
        val layout = textLayout ?: return
        val bounds = RectF(0f, 0f, size.width, size.height)
        for (row in layout.rows) {
            // Recolours the kept rows in place, so the colour stays with them until the next draw.
            row.attributes.color = color
            (row as? ImageBackgroundBlock)?.backgroundColor = color
        }
        canvas.save()
        // One factor on both axes keeps the aspect: a design measured 1000 wide and drawn at 500
        // scales by 0.5.
        canvas.scale(width / size.width, width / size.width)
        if (inverted) {
            canvas.saveLayer(bounds, null)
            canvas.drawRect(bounds, Paint().apply { this.color = color })
            // On restore this inner layer is composited with DST_OUT, so wherever the design is
            // opaque it erases the colour block below.
            canvas.saveLayer(bounds, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) })
            drawLayout(canvas, layout, color)
            // The first restore cuts the design out of the block; the second puts the block, with
            // its holes, on the canvas.
            canvas.restore()
            canvas.restore()
        } else {
            // Masks cut their text out of what is drawn before them, so the design gets a layer
            // of its own.
            canvas.saveLayer(bounds, null)
            drawLayout(canvas, layout, color)
            canvas.restore()
        }
        canvas.restore()
    }

    private fun drawLayout(canvas: Canvas, layout: TextLayout, @ColorInt color: Int) {
        layout.background?.let {
            // The frame's art takes the design's colour.
            canvas.saveLayer(RectF(0f, 0f, size.width, size.height), Paint().apply {
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            })
            // A fresh generator from the stored seed on each draw makes the frame art start from
            // the same seed every time.
            it.draw(canvas, size, layout.relativeInsets, 0, ParkMillerRandom(seed))
            canvas.restore()
        }
        // Insets and line spacing are shares of the layout width, so they are multiplied by
        // LAYOUT_WIDTH. Each row starts below the previous one plus the spacing.
        var top = layout.relativeInsets.top * LAYOUT_WIDTH
        for (row in layout.rows) {
            canvas.save()
            canvas.translate(layout.relativeInsets.left * LAYOUT_WIDTH, top)
            row.draw(canvas)
            canvas.restore()
            top += row.size.height + layout.relativeLineSpacing * LAYOUT_WIDTH
        }
    }

    companion object {
        /** The width designs are laid out at; drawing scales them. */
        const val LAYOUT_WIDTH = 1000f
    }
}
