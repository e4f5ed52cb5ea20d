package sticker

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import app.obvilix.ObviLixElement
import app.obvilix.SizeSolver
import app.obvilix.SizeValue
import app.text.StringWordList
import app.text.TextPaintHelper
import app.time.RenderUtils.applyColor
import app.time.RenderUtils.drawImage
import app.time.ScaleMode
import lineattributes.TextLineAttributes
import textline.SimpleTextLine
import textline.TextLine.Companion.drawTextInFrame

/**
 * A Sticker that can display an text and a left and or right image .
 *
 * @param words The words that should be displayed.
 * @param width The width of the sticker.
 * @param attributes The attributes for the text.
 * @param leftImage The image on the left side.
 * @param rightImage The image on the right side.
 * @param imagePosition The side of the image when only one image is set.
 */
open class TextWithImageSticker(
        words: StringWordList,
        width: Float,
        attributes: TextLineAttributes,
        leftImage: ImageSource? = null,
        rightImage: ImageSource? = null,
        imagePosition: ImagePosition = ImagePosition.left) : SimpleTextLine(words, width, attributes) {

    var imagePosition: ImagePosition

    var leftImage: ImageSource?
    var rightImage: ImageSource?

    init {
        this.leftImage = leftImage
        this.rightImage = rightImage
        this.imagePosition = imagePosition
    }

    override fun createTextElements(): MutableList<ObviLixElement> {
        val stickerElements = super.createTextElements().toMutableList()

        // This local shadows the imagePosition property, so the property is read through
        // this.imagePosition below.
        val imagePosition = MultiRect.obtain()
        imagePosition.setTop(frame.top)
        imagePosition.setLeft(frame.left)

        imagePosition.setRight(imagePosition.left + measure().width)
        imagePosition.setBottom(imagePosition.top + measure().height)

        // A single image placed on the right is shifted by the content frame width. When
        // rightImage is set, the second frame added below handles that side instead.
        if (rightImage == null && this.imagePosition == ImagePosition.right) {
            imagePosition.offset(contentFrame.width(), 0f)
        }

        stickerElements.add(ObviLixElement("stickerClock", imagePosition, attributes.fontAsset))

        stickerElements.apply {
            if (rightImage != null) {
                // The second image frame is added only when rightImage is set and firstOrNull finds
                // an element. Otherwise the list holds a single image frame, and drawText skips the
                // right image.
                val firstElement = stickerElements.firstOrNull()
                firstElement?.also {
                    val imagePos = MultiRect.obtainRect(imagePosition)
                    imagePos.offset(it.frame.width() - imagePos.width(), 0f)
                    stickerElements.add(ObviLixElement("stickerClock", imagePos, attributes.fontAsset))
                }
            }
        }
        return stickerElements
    }

    /**
     * Reserve space for the image
     */
    override val contentFrame: MultiRect get() {

        val editRect = MultiRect.obtainRect(super.contentFrame)
        val reserved = measure()

        // With no rightImage, space is reserved on the left side for ImagePosition.left and on
        // the right side for ImagePosition.right. With rightImage, left grows and right shrinks by
        // reserved.width.
        if (this.rightImage == null) {
            if(imagePosition == ImagePosition.left) {
                editRect.setLeft(editRect.left + reserved.width)
            } else {
                editRect.setRight(editRect.right - reserved.width)
            }
        } else {
            editRect.setLeft(editRect.left + reserved.width)
            editRect.setRight(editRect.right - reserved.width)
        }

        return editRect
    }

    override fun drawText(canvas: Canvas) {

        // elements must hold at least two entries. elements[1] is read even when leftImage is null.
        val textElement : ObviLixElement = elements[0]
        val imageLeftElement: ObviLixElement = elements[1]

        // This matches the 1000 text size measure() uses for the text path. textFrame gets the
        // same value.
        val size = 1000f

        // save/restore keeps canvas changes made while drawing the text from affecting the images
        // drawn afterwards.
        canvas.save()

        val font = TextPaintHelper(textElement.font)
        val paint = TextPaint()

        paint.typeface = font.typeface
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        paint.textAlign = Paint.Align.LEFT
        paint.textAlign = attributes.alignment

        paint.textSize = size
        paint.color = attributes.color

        drawTextInFrame(canvas, textElement.text, paint, textFrame(textElement, size), true)
        canvas.restore()

        val imagePaint = Paint()

        imagePaint.isAntiAlias = true
        imagePaint.isFilterBitmap = true
        imagePaint.applyColor(attributes.color)

        leftImage?.also {
            val imageFrameRect = MultiRect.obtainRect(imageLeftElement.frame)

            drawImage(canvas, it, imageFrameRect, imagePaint, ScaleMode.FIT)


            imageFrameRect.recycle()
        }

        if (elements.size > 2) {
            val imageRightElement: ObviLixElement = elements[2]
            val imagePosition = imageRightElement.frame
            // On every draw, the right frame is realigned to the right edge of elements[0].
            imagePosition.offsetTo(elements[0].frame.right, imagePosition.top)
            rightImage?.also {
                val imageFrameRect = MultiRect.obtainRect(imagePosition)

                drawImage(canvas, it, imageFrameRect, imagePaint, ScaleMode.FIT)


                imageFrameRect.recycle()
            }
        }
    }

    fun measure(): SizeValue {

        // Only leftImage's size is measured. With both images, the right one is sized as a second
        // block of the same size.
        val image = leftImage?.size ?: ImageSize.ZERO

        //measuring
        val textPath = words.splitIntoLines(1).firstOrNull()
        // With no text path, the image size is returned without solving.
        textPath ?: return SizeValue(image)
        val textSize = 1000f
        val pathSize = TextPaintHelper(attributes.fontAsset).getTextPath(textPath, textSize)
        val blocks = if (rightImage != null) 2 else 1

        val solveWidths = SizeSolver.solveWidths(
                frame.width(),
                image.width.toFloat() * blocks,
                image.height.toFloat(),
                pathSize.width(),
                pathSize.height()
        )
        // The solved width covers all blocks and is split back per image. A solved 200 with two
        // blocks gives 100 each.
        return SizeValue(solveWidths[0] / blocks, solveWidths[1])
    }

    /**
     * Side on which the image is placed next to the text.
     */
    enum class ImagePosition {
        left,
        right
    }
}
