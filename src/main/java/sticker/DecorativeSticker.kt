package sticker

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A sticker that can display an image.
 * @param width The width of the sticker.
 * @param height The height of the sticker.
 * @param image The image that should be displayed.
 * @param drawingModeAspectFit When set, the image is drawn with the CENTER mode instead of FIT.
 */
open class DecorativeSticker(
        width: Float,
        height: Float,
        var image: ImageSource = decorative1,
        var drawingModeAspectFit: Boolean = false)
    : `in`.a_2(
        nn.d_2(),
        width,
        gn.a_2.g
) {

    init {
        // The superclass constructor receives only the width, so the height is set here after
        // construction.
        g().k(height)
    }

    override fun a(): MutableList<en.b_2> {
        val frame = MultiRect.obtainRect(h())
        // A single element with an empty string that covers the h() frame.
        return ui.w_2.r(en.b_2("",
                frame, c().i())
        )
    }

    override fun l(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        un.d_2.g(paint, c().k())
        un.d_2.d(canvas, image, h(),
                paint,
                if (drawingModeAspectFit) un.g_2.CENTER else un.g_2.FIT
        )
    }

    companion object {
        @JvmField
        val decorative1 = ImageSource.create(cn.a_2.a_3.m)
        @JvmField
        val decorative2 = ImageSource.create(cn.a_2.a_3.n)
        @JvmField
        val decorative3 = ImageSource.create(cn.a_2.a_3.q)
        @JvmField
        val decorative4 = ImageSource.create(cn.a_2.a_3.r)
        @JvmField
        val decorative5 = ImageSource.create(cn.a_2.a_3.j)
        @JvmField
        val decorative6 = ImageSource.create(cn.a_2.a_3.k)
        @JvmField
        val decorative7 = ImageSource.create(cn.a_2.a_3.l)
    }
}
