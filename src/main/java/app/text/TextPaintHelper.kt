/*
 * Measures and outlines text in one typeface by reconfiguring a single shared TextPaint and Path
 * on each call, and also builds fresh paints and letter-spaced text. Every measuring method sets
 * textSize before reading, but textAlign persists between calls: getTextPath leaves the requested
 * alignment in place, while getTextBounds and getFontMetricsFor reset it to LEFT. The shared
 * objects are created without synchronization and mutated per call, so use one instance from a
 * single thread.
 */
package app.text

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ScaleXSpan
import app.geometry.RectUtils
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

class TextPaintHelper {
    @get:JvmName("getPath")
    val path by lazy(LazyThreadSafetyMode.NONE) {
        Path()
    }

    val typeface: Typeface

    val paint: TextPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint().apply {
            this.typeface = this@TextPaintHelper.typeface
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
        }
    }

    constructor(font: Typeface) {
        this.typeface = font
    }

    constructor(font: FontAsset) : this(font.typeface)

    /**
     * Returns a new paint with the same defaults as the shared one; params runs last, so it can
     * override any of them.
     */
    fun createPaint(params: Paint.() -> Unit = {}): TextPaint {
        return TextPaint().apply {
            this.typeface = this@TextPaintHelper.typeface
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
            params()
        }
    }

    fun getTextBounds(str: String, fontSize: Float, destinationRect: MultiRect = MultiRect.obtain()): MultiRect {
        paint.apply {
            this.textSize = fontSize

            val bounds = Rect()
            // The bounds are in integer pixels relative to the baseline origin, so the top is
            // usually negative.
            getTextBounds(str, 0, str.length, bounds)
            destinationRect.set(bounds)

            textAlign = Paint.Align.LEFT
        }
        return destinationRect
    }

    fun measureTextWidth(str: String, size: Float): Float {
        return paint.apply {
            this.textSize = size
        }.measureText(str)
    }

    fun getTextPath(
        str: String,
        fontSize: Float,
        destinationRect: MultiRect = MultiRect.obtain(),
        lineSpacing: Float = 1f,
        alignment: Paint.Align = Paint.Align.LEFT
    ): MultiRect {
        paint.apply {
            this.textSize = fontSize
            this.textAlign = alignment
            getTextPath(str, 0, str.length, 0f, 0f, path)
            path.computeBounds(destinationRect, true)

            // Only the height is scaled, so 40 at a spacing of 1.5 becomes 60; a spacing of
            // exactly 1 skips the change.
            if (lineSpacing != 1f) {
                destinationRect.setHeight(destinationRect.height() * lineSpacing)
            }
        }
        return destinationRect
    }

    fun getFontMetricsFor(fontSize: Float): Paint.FontMetrics {
        return paint
            .apply {
                this.textSize = fontSize
                this.textAlign = Paint.Align.LEFT
            }.fontMetrics
    }

    companion object {
        const val NBSP = "\u00A0"

        /**
         * Emulates letter spacing by inserting a horizontally scaled non-breaking space between characters.
         */
        @JvmStatic
        fun applyLetterSpacing(text: CharSequence, letterSpace: Float): Spannable {
            // An existing SpannableStringBuilder is modified in place and returned as the same
            // object; any other text is copied first.
            val spannableText = (text as? SpannableStringBuilder) ?: SpannableStringBuilder(text)

            // Walks from the end so each insert leaves the lower indices valid: "abc" gets a space
            // after "b", then one after "a", and each inserted space is scaled by letterSpace.
            // Texts shorter than two characters are returned unchanged.
            for (i in spannableText.length - 1 downTo 1) {
                spannableText.insert(i, NBSP)
                spannableText.setSpan(ScaleXSpan(letterSpace), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            return spannableText
        }
    }
}
