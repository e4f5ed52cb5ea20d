/*
 * Draws a text line on top of an image background tinted with backgroundColor, with the image
 * insets used as the text padding. Where the image goes depends on whether the block is
 * interactive. When it is, draw paints the image after the text in SRC_OUT mode. Otherwise,
 * drawBackground paints it plainly beneath the text and may first switch the text colour to black
 * or white. Because init sets isOnPlaceholder, a new block starts out interactive until a caller
 * clears that flag.
 */
package text.sticker

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import androidx.annotation.ColorInt
import app.text.StringWordList
import app.obvilix.ObviLixElement
import app.time.ScaleMode as ImageScale
import app.time.RenderUtils.applyColor
import app.time.RenderUtils.drawImage
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import lineattributes.TextLineAttributes as BlockAttributes
import textline.TextLine as Block

open class ImageBackgroundBlock(
    words: StringWordList,
    width: Float,
    attributes: BlockAttributes,
    val image: ImageSource?,
    imageInsets: MultiRect,
    val capInsets: Rect? = null,
    @ColorInt var backgroundColor: Int
) : Block(words, width, attributes) {

    var isHighlighted = false
    var adaptColor = false

    /**
     * True when the block sits on a placeholder or is highlighted; this selects between the two
     * image-drawing paths.
     */
    val isInteractive: Boolean get() = isOnPlaceholder || isHighlighted

    var isOnPlaceholder = false

    init {
        padding.set(imageInsets)
        adaptColor = true
        isOnPlaceholder = true
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (isInteractive || isHighlighted) {
            image?.let {
                val frame = frame
                val paint = Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true
                }
                paint.applyColor(backgroundColor)
                // SRC_OUT keeps image pixels only where the text drawn by super.draw left the
                // canvas transparent, so the text appears cut out of the image.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                drawImage(canvas, image, frame, paint, ImageScale.FIT, capInsets)
            }
        }
    }

    /**
     * Returns a newly obtained rect: the frame shrunk by the padding on every side.
     */
    override val contentFrame: MultiRect
        get() = MultiRect.obtainRect(frame).apply {
            top += padding.top
            left += padding.left
            right -= padding.right
            bottom -= padding.bottom
        }

    override fun textFrame(element: ObviLixElement, fontSize: Float): MultiRect {
        return MultiRect.obtainRect(super.textFrame(element, fontSize)).apply {
            if (isInteractive) {
                // Only interactive blocks shift the text up by the top padding.
                offset(0f, -padding.top)
            }
        }
    }

    override fun drawBackground(canvas: Canvas) {
        if (adaptColor && !isInteractive) {
            // The channel sum reaches 765 only for pure white. A white background therefore gets
            // black text, and any other colour, such as 250+255+255, gets white text.
            val color = Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor)
            if (color == 3 * 255) {
                attributes.color = 0xff000000.toInt()
            } else {
                attributes.color = 0xffffffff.toInt()
            }
        }

        if (!isInteractive && !isHighlighted) {
            image?.let {
                val frame = frame
                val paint = Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true
                }
                paint.applyColor(backgroundColor)
                drawImage(canvas, image, frame, paint, ImageScale.FIT, capInsets)
            }
        }
    }
}
