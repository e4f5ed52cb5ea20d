/*
 * Lays out the first word as a single element scaled to fill the padded frame, over an image
 * background. createTextElements sets the block height and then calls textFrame. textFrame calls
 * measureText, which loads the word into the shared textInBoundsDrawer at a 1000px base size and
 * scales it to the padded width. drawText calls textFrame again for each element, which reloads
 * the layouter before its bounds are read and drawn. The height may come from heightRatio, from
 * the image aspect when locked, or from the measured text, and is never less than minimumHeight.
 */
package text.sticker

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import androidx.annotation.Size
import app.text.StringWordList
import app.text.TextPaintHelper
import app.obvilix.ObviLixElement
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import lineattributes.TextLineAttributes as BlockAttributes
import text.layout.TextLayouter
import kotlin.math.min

open class TextBlock(
    words: StringWordList,
    width: Float,
    attributes: BlockAttributes,
    image: ImageSource?,
    imageInsets: MultiRect,
    capInsets: Rect? = null,
    color: Int,
    var centerOffset: Float = 0f,
    var sizeToFitContent: Boolean = false,
    var textScaleFactor: Float = 0.95f,
    var minimumHeight: Float = 0f,

    /**
     * Set this to true to always center the text vertically
     */
    var centeredVertically: Boolean = false,
    /** Height of the block as a share of its width; 0 lets the text decide. */
    heightRatio: Float = 0f,
    /** Space in pixels kept free below the text, used with [hasOffset]. */
    val offset: Float = 0f,
    /** Draws the text as an outline instead of filled. */
    var outlined: Boolean = false,
    val hasOffset: Boolean = false,
    /** Rotation of the text in degrees around its centre. */
    var rotation: Float = 0f,
) : ImageBackgroundBlock(
    words,
    width,
    attributes,
    image,
    imageInsets,
    capInsets,
    color
) {
    /**
     * Built once on first use and shared by measurement and drawing, so each measureText call
     * replaces the text the previous call set.
     */
    val textInBoundsDrawer: TextLayouter by lazy {
        TextLayouter().also {
            it.wrapWords = false
            it.fixedWidth = true
        }
    }

    /** Holds the layouter that sets the block's text. */
    val textInputHolder = TextInputHolder(textInBoundsDrawer)

    /** A locked block keeps the shape of its image: its height follows the image's aspect. */
    var isLocked = false

    /**
     * For example, a width of 500 with a heightRatio of 0.5 gives a height of 250. A ratio of 0
     * leaves the height at 0, so createTextElements derives it from the text.
     */
    init {
        size.height = width * heightRatio
        // The offset is added to the bottom padding, which keeps that space free below the text.
        if (hasOffset) padding.bottom += offset
    }

    class TextInputHolder(val block: TextLayouter) {
        /** Drops the text the layouter holds; the next measurement sets it again. */
        fun clear(block: TextLayouter) {
            block.setText("", false)
        }
    }

    /**
     * Returns the scaled width, the scaled height and the scale factor. For example, a padded
     * width of 200 and a laid-out width of 1000 give a factor of 200/1000*0.95 = 0.19 and a width
     * of 190.
     */
    @Size(3)
    fun measureText(layoutElement: ObviLixElement): FloatArray {
        val frame = MultiRect.obtainRect(frame).apply {
            top += padding.top
            left += padding.left
            right -= padding.right
            bottom -= padding.bottom
        }
        val paint = createTextPaint(layoutElement.font)
        textInBoundsDrawer.setTextAndPaint(layoutElement.text, true, paint)
        // Fitting to the frame's aspect happens only when the frame already has a height and is
        // not sized to its content.
        if (frame.height > 1f && !sizeToFitContent) {
            textInBoundsDrawer.fitToRatio(frame.aspect.toFloat())
        }
        val bounds = textInBoundsDrawer.getBounds(MultiRect.obtain())
        val scaleFactor = frame.width / bounds.width * textScaleFactor
        frame.recycle()
        return floatArrayOf(
            bounds.width * scaleFactor,
            bounds.height * scaleFactor, scaleFactor
        ).also { bounds.recycle() }
    }

    /**
     * Text is laid out at a fixed 1000px and scaled later. An outline is therefore 1000*0.03 =
     * 30px wide before that scaling.
     */
    fun createTextPaint(font: FontAsset): TextPaint {
        val paintHelper = TextPaintHelper(font)
        return TextPaint().apply {
            val baseTextSizePx = 1000f
            typeface = paintHelper.typeface
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
            textAlign = attributes.alignment
            textSize = baseTextSizePx
            color = attributes.color
            if (outlined) {
                style = Paint.Style.STROKE
                strokeWidth = baseTextSizePx * OUTLINE_WIDTH
            }
        }
    }

    override fun createTextElements(): List<ObviLixElement> {
        // A locked block's height follows the image aspect, so a width of 300 and an aspect of 1.5
        // give 200. An empty image size is skipped.
        if (isLocked) image?.size?.takeUnless { it.isEmpty() }?.let { size.height = width / it.aspect }
        val word: String = words[0]
        val element = ObviLixElement(word, contentFrame, attributes.fontAsset)
        element.frame.set(textFrame(element, 1000f))

        // A height of 1 or less means no height was set, so the height becomes the padding plus
        // the measured text height.
        if (sizeToFitContent || size.height <= 1) {
            size.height = padding.top + element.frame.height + padding.bottom
        }
        size.height = size.height.coerceAtLeast(minimumHeight)
        return listOf(element)
    }

    override fun textFrame(element: ObviLixElement, fontSize: Float): MultiRect {
        return MultiRect.obtainRect(frame).apply {
            left += padding.left
            right -= padding.right
            val (width, height, _) = measureText(element)

            val targetHeight = if (sizeToFitContent) {
                height + padding.top + padding.bottom
            } else {
                height
            }

            // The alignment also selects the vertical position: LEFT sits at the bottom above the
            // padding, CENTER sits in the middle, and RIGHT sits at the top padding. For CENTER
            // with a frame height of 400, a target height of 100 and a centerOffset of 0.1, top =
            // 150 + 10 = 160.
            if (centeredVertically) {
                top = padding.top + (frame.height - targetHeight) / 2
            } else {
                when (attributes.alignment) {
                    Paint.Align.LEFT -> {
                        top = frame.height - targetHeight - padding.bottom
                    }
                    Paint.Align.CENTER -> {
                        top = (frame.height - targetHeight) / 2 + centerOffset * targetHeight
                        // Centres the text horizontally within the padded width.
                        left += (right - left - width) / 2
                    }
                    Paint.Align.RIGHT -> {
                        top = padding.top
                        left = right - width
                    }
                    else -> {
                        throw RuntimeException("Unsupported alignment mode")
                    }
                }
            }
            this.width = width
            this.height = height
        }
    }

    override fun drawText(canvas: Canvas) {
        val fontSize = 1000f
        for (element in elements) {
            val bounds = textFrame(element, fontSize)
            val layoutBounds = textInBoundsDrawer.getBounds(MultiRect.obtain())
            // The smaller of the two axis ratios is used so the layout keeps its proportions
            // inside the bounds.
            val layoutScaleFactor = min(bounds.width / layoutBounds.width, bounds.height / layoutBounds.height)
            canvas.save()
            // The canvas is rotated around the centre of the bounds before it is moved. The final
            // translate then places the layout's top-left corner at the bounds' origin.
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY())
            canvas.translate(bounds.left, bounds.top)
            canvas.scale(layoutScaleFactor, layoutScaleFactor)
            canvas.translate(-layoutBounds.left, -layoutBounds.top)
            textInBoundsDrawer.draw(canvas)
            canvas.restore()
            layoutBounds.recycle()
        }
    }

    companion object {
        /** Outline stroke as a share of the text size. */
        const val OUTLINE_WIDTH = 0.03f
    }
}
