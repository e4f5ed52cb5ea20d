package sticker

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ui.e0_2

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
        words: nn.d_2,
        width: Float,
        attributes: gn.a_2,
        leftImage: ImageSource? = null,
        rightImage: ImageSource? = null,
        imagePosition: ImagePosition = ImagePosition.left) : `in`.b_2(words, width, attributes) {

    var imagePosition: ImagePosition

    var leftImage: ImageSource?
    var rightImage: ImageSource?

    init {
        this.leftImage = leftImage
        this.rightImage = rightImage
        this.imagePosition = imagePosition
    }

    override fun a(): MutableList<en.b_2> {
        val stickerElements = super.a()

        // This local shadows the imagePosition property, so the property is read through
        // this.imagePosition below.
        val imagePosition = MultiRect.obtain()
        imagePosition.W1(e().q0())
        imagePosition.N1(e().o0())

        imagePosition.T1(imagePosition.o0() + measure().e())
        imagePosition.E1(imagePosition.q0() + measure().d())

        // A single image placed on the right is shifted by h().r0(). When rightImage is set, the
        // second frame added below handles that side instead.
        if (rightImage == null && this.imagePosition == ImagePosition.right) {
            imagePosition.N1(imagePosition.o0() + h().r0())
        }

        stickerElements.add(en.b_2("stickerClock", imagePosition, c().i()))

        stickerElements.apply {
            if (rightImage != null) {
                // The second image frame is added only when rightImage is set and B2 finds an
                // element. Otherwise the list holds a single image frame, and l() skips the right
                // image.
                val imgLime = e0_2.B2(stickerElements)
                imgLime?.also {
                    val imagePos = MultiRect.obtainRect(imagePosition)
                    imagePos.offset(it.j().r0() - imagePos.r0(), imagePos.q0())
                    stickerElements.add(en.b_2("stickerClock", imagePos, c().i()))
                }
            }
        }
        return stickerElements
    }

    /**
     * Reserve space for the image
     */
    override fun h(): MultiRect {

        val editRect = MultiRect.obtainRect(super.h())
        val reserved = measure()

        // With no rightImage, space is reserved on the o0 side only for ImagePosition.left, and
        // ImagePosition.right reserves nothing here. With rightImage, o0 grows and p0 shrinks by
        // reserved.e().
        if (this.rightImage == null) {
            if(imagePosition == ImagePosition.left) {
                editRect.N1(editRect.o0() + reserved.e())
            }
        } else {
            editRect.N1(editRect.o0() + reserved.e())
            editRect.T1(editRect.p0() - reserved.e())
        }

        return editRect
    }

    override fun l(canvas: Canvas) {

        // d() must hold at least two elements. d()[1] is read even when leftImage is null.
        val textElement : en.b_2 = d()[0] as en.b_2
        val imageLeftElement: en.b_2 = d()[1] as en.b_2

        // This matches the 1000 text size measure() uses for the text path. q() gets the same
        // value.
        val size = 1000f

        // save/restore keeps canvas changes made while drawing the text from affecting the images
        // drawn afterwards.
        canvas.save()

        val font = nn.a_2(textElement.i())
        val paint = TextPaint()

        paint.typeface = font.i()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        paint.textAlign = Paint.Align.LEFT
        paint.textAlign = c().h()

        paint.textSize = size
        paint.color = c().k()

        dn.a_2.a(canvas, textElement.l(), paint, q(textElement, size), true)
        canvas.restore()

        val imagePaint = Paint()

        imagePaint.isAntiAlias = true
        imagePaint.isFilterBitmap = true
        un.d_2.g(imagePaint, c().k())

        leftImage?.also {
            val imageFrameRect = MultiRect.obtainRect(imageLeftElement.j())

            un.d_2.d(canvas, it, imageFrameRect, imagePaint, un.g_2.FIT)


            imageFrameRect.a()
        }

        if (d().size > 2) {
            val imageRightElement: en.b_2 = d()[2] as en.b_2
            val imagePosition = imageRightElement.j()
            // On every draw, the right frame is realigned to the p0 of d()[0].
            imagePosition.offsetTo(d()[0].j().p0(), imagePosition.q0())
            rightImage?.also {
                val sticer = MultiRect.obtainRect(imagePosition)

                un.d_2.d(canvas, it, sticer, imagePaint, un.g_2.FIT)


                sticer.a()
            }
        }
    }

    fun measure(): en.a_2 {

        // Only leftImage's size is measured. With both images, the right one is sized as a second
        // block of the same size.
        val image = leftImage?.getSize() ?: ImageSize.h

        //measuring
        val textPath = e0_2.B2(j().w(1))
        // With no text path, the image size is returned without solving.
        textPath ?: return en.a_2(image)
        val textSize = 1000f
        val pathSize = nn.a_2(c().i()).d(textPath, textSize)
        val blocks = if (rightImage != null) 2 else 1

        val solveWidths = en.d_2.a.b(
                e().r0(),
                image.a * blocks,
                image.b,
                pathSize.r0(),
                pathSize.n0()
        )
        // The solved width covers all blocks and is split back per image. A solved 200 with two
        // blocks gives 100 each.
        return en.a_2(solveWidths[0] / blocks, solveWidths[1])
    }

    /**
     * Side on which the image is placed next to the text.
     */
    enum class ImagePosition {
        left,
        right
    }
}
