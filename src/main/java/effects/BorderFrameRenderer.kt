/*
 * Paints up to four edge images around a canvas, each stretched into a strip along its own edge.
 * draw turns the relative insets into pixels and multiplies each by that edge's fill rate to get
 * the strip thickness. It then hands each strip to RenderUtils.drawImage with one shared paint.
 * Edges whose image is null are skipped, and strips are drawn top, left, right, bottom, so later
 * strips cover earlier ones where they meet in the corners.
 */
package effects

import android.graphics.Canvas
import android.graphics.Paint
import app.obvilix.SizeValue
import app.time.RenderUtils
import app.time.ScaleMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import random.sampling.ParkMillerRandom
import resources.R

/**
 * Represents a renderer for border frames
 */
class BorderFrameRenderer(
    val topImage: ImageSource? = null,
    val leftImage: ImageSource? = null,
    val rightImage: ImageSource? = null,
    val bottomImage: ImageSource? = null,
    val topImageFillRate: Float = 1f,
    val leftImageFillRate: Float = 1f,
    val rightImageFillRate: Float = 1f,
    val bottomImageFillRate: Float = 1f,
) : FrameRenderer {


    /**
     * Built on first use with no synchronization, then reused by every draw of this instance;
     * filtering and anti-aliasing smooth the scaled edge images.
     */
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
        }
    }

    companion object {
        /**
         * Four fixed configurations; the second has no top image and the third no side images, so
         * their fill rates for those edges are never read.
         */
        val PRESETS = arrayOf(
            BorderFrameRenderer(
                topImage = ImageSource.create(R.drawable.border_frame_1_top),
                leftImage = ImageSource.create(R.drawable.border_frame_1_l_r),
                rightImage = ImageSource.create(R.drawable.border_frame_1_l_r),
                bottomImage = ImageSource.create(R.drawable.border_frame_1_bot),
                topImageFillRate = 0.8f,
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.8f,
            ),
            BorderFrameRenderer(
                topImage = null,
                leftImage = ImageSource.create(R.drawable.border_frame_2_l_r),
                rightImage = ImageSource.create(R.drawable.border_frame_2_l_r),
                bottomImage = ImageSource.create(R.drawable.border_frame_2_bot),
                topImageFillRate = 1f,
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f,

                ),
            BorderFrameRenderer(
                topImage = ImageSource.create(R.drawable.border_frame_3_top),
                leftImage = null,
                rightImage = null,
                bottomImage = ImageSource.create(R.drawable.border_frame_3_bot),
                topImageFillRate = 0.6f,
                leftImageFillRate = 1f,
                rightImageFillRate = 1f,
                bottomImageFillRate = 0.6f,
            ),
            BorderFrameRenderer(
                topImage = ImageSource.create(R.drawable.border_frame_4_top),
                leftImage = ImageSource.create(R.drawable.border_frame_4_l_r),
                rightImage = ImageSource.create(R.drawable.border_frame_4_l_r),
                bottomImage = ImageSource.create(R.drawable.border_frame_4_bot),
                topImageFillRate = 0.1f,
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f,
            ),
        )
    }


    override fun draw(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect,
        time: Int,
        pseudoRandom: ParkMillerRandom,
    ) {

        // Both axes are scaled by the width, so every inset is a fraction of the width: width 1000
        // and top inset 0.1 give 100 pixels.
        val sourceSize = MultiRect.obtainRect(relativeInsets).scale(size.width, size.width)
        val entireRect = MultiRect.obtainRect(0f, 0f, size.width, size.height)

        RenderUtils.preparePaint(paint, time)
        val tmpRect = MultiRect.obtain()

        topImage?.let {
            // The strip is reset from the whole canvas each time, so no edge inherits the previous
            // edge's bounds; with top inset 100 and fill rate 0.8 the top strip spans the full
            // width and is 80 pixels tall.
            tmpRect.set(entireRect)
            tmpRect.setBottom(entireRect.top + sourceSize.top * topImageFillRate)
            RenderUtils.drawImage(canvas, it, tmpRect, paint, ScaleMode.CENTER)
        }


        leftImage?.let {
            tmpRect.set(entireRect)
            tmpRect.setRight(entireRect.left + sourceSize.left * leftImageFillRate)
            RenderUtils.drawImage(canvas, it, tmpRect, paint, ScaleMode.CENTER)
        }

        rightImage?.let {
            tmpRect.set(entireRect)
            // Right and bottom strips are measured back from the far edge, so a right inset of 100
            // at fill rate 0.6 starts the strip 60 pixels from the right.
            tmpRect.setLeft(entireRect.right - sourceSize.right * rightImageFillRate)
            RenderUtils.drawImage(canvas, it, tmpRect, paint, ScaleMode.CENTER)
        }

        bottomImage?.let {
            tmpRect.set(entireRect)
            tmpRect.setTop(entireRect.bottom - sourceSize.bottom * bottomImageFillRate)
            RenderUtils.drawImage(canvas, it, tmpRect, paint, ScaleMode.CENTER)
        }

        // The obtained rects are recycled only after the last strip is drawn, so none of them may
        // be kept past this call.
        sourceSize.recycle()
        tmpRect.recycle()
    }
}
