package sticker

import android.graphics.Canvas
import android.graphics.Paint
import app.obvilix.ObviLixElement
import app.text.StringWordList
import app.time.RenderUtils.applyColor
import app.time.RenderUtils.drawImage
import app.time.ScaleMode
import lineattributes.TextLineAttributes
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import textline.TextLine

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
    : TextLine(
        StringWordList(),
        width,
        TextLineAttributes.DEFAULT
) {

    init {
        // The superclass constructor receives only the width, so the height is set here after
        // construction.
        size.height = height
    }

    override fun createTextElements(): MutableList<ObviLixElement> {
        val frame = MultiRect.obtainRect(contentFrame)
        // A single element with an empty string that covers the content frame.
        return mutableListOf(ObviLixElement("",
                frame, attributes.fontAsset)
        )
    }

    override fun drawText(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.applyColor(attributes.color)
        drawImage(canvas, image, contentFrame,
                paint,
                if (drawingModeAspectFit) ScaleMode.CENTER else ScaleMode.FIT
        )
    }

    companion object {
        @JvmField
        val decorative1 = ImageSource.create(R.drawable.imgly_text_design_decorative_1)
        @JvmField
        val decorative2 = ImageSource.create(R.drawable.imgly_text_design_decorative_2)
        @JvmField
        val decorative3 = ImageSource.create(R.drawable.imgly_text_design_decorative_3)
        @JvmField
        val decorative4 = ImageSource.create(R.drawable.imgly_text_design_decorative_4)
        @JvmField
        val decorative5 = ImageSource.create(R.drawable.imgly_text_design_decorative_5)
        @JvmField
        val decorative6 = ImageSource.create(R.drawable.imgly_text_design_decorative_6)
        @JvmField
        val decorative7 = ImageSource.create(R.drawable.imgly_text_design_decorative_7)
    }
}
