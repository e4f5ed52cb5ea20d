package app.time

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * How [RenderUtils.drawImage] places an image in its rect: FIT stretches it over the whole rect,
 * CENTER keeps its aspect and centres it inside.
 */
enum class ScaleMode {
    CENTER,
    FIT
}

/**
 * Drawing helpers of the text designs and their frame effects.
 */
object RenderUtils {

    /**
     * Readies a shared paint for the frame at [time] (milliseconds): fully opaque, so an alpha
     * left by the previous draw does not carry over. The effects are still images, so every time
     * draws alike.
     */
    @JvmStatic
    fun preparePaint(paint: Paint, time: Int) {
        paint.alpha = 255
    }

    /**
     * Tints everything the paint draws with [color], keeping the drawn alpha.
     */
    @JvmStatic
    fun Paint.applyColor(@ColorInt color: Int) {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Draws [image] into [rect]. With [capInsets] (pixels of the image) the corners keep their
     * shape and only the edges and the middle stretch.
     */
    @JvmStatic
    @JvmOverloads
    fun drawImage(canvas: Canvas, image: ImageSource, rect: RectF, paint: Paint, scale: ScaleMode, capInsets: Rect? = null) {
        // Also an empty or unmeasurable (NaN) rect draws nothing.
        if (!(rect.width() > 0f && rect.height() > 0f)) return
        val size = image.size
        val destination = MultiRect.obtainRect(rect)
        if (scale == ScaleMode.CENTER && !size.isEmpty()) {
            MultiRect.fitCentered(destination, size.width.toDouble(), size.height.toDouble(), destination)
        }
        val bitmap: Bitmap? = if (capInsets == null) {
            image.getBitmap(destination.width().roundToInt().coerceAtLeast(1), destination.height().roundToInt().coerceAtLeast(1), true)
        } else {
            image.bitmap
        }
        if (bitmap != null) {
            if (capInsets == null) {
                canvas.drawBitmap(bitmap, null, destination, paint)
            } else {
                drawNinePatch(canvas, bitmap, destination, paint, capInsets)
            }
        }
        destination.recycle()
    }

    private fun drawNinePatch(canvas: Canvas, bitmap: Bitmap, destination: RectF, paint: Paint, capInsets: Rect) {
        // The nine pieces are put together first and then drawn at once, so that the paint's
        // transfer mode sees no seams between them.
        val patch = Bitmap.createBitmap(
            destination.width().roundToInt().coerceAtLeast(1),
            destination.height().roundToInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        stretchNinePatch(Canvas(patch), bitmap, RectF(0f, 0f, patch.width.toFloat(), patch.height.toFloat()), capInsets)
        canvas.drawBitmap(patch, null, destination, paint)
        patch.recycle()
    }

    private fun stretchNinePatch(canvas: Canvas, bitmap: Bitmap, destination: RectF, capInsets: Rect) {
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        // The corners scale alike in both directions, by the smaller of the two stretch factors.
        val cornerScale = min(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val sourceX = intArrayOf(0, capInsets.left, bitmap.width - capInsets.right, bitmap.width)
        val sourceY = intArrayOf(0, capInsets.top, bitmap.height - capInsets.bottom, bitmap.height)
        val destinationX = floatArrayOf(
            destination.left,
            destination.left + capInsets.left * cornerScale,
            max(destination.left, destination.right - capInsets.right * cornerScale),
            destination.right
        )
        val destinationY = floatArrayOf(
            destination.top,
            destination.top + capInsets.top * cornerScale,
            max(destination.top, destination.bottom - capInsets.bottom * cornerScale),
            destination.bottom
        )
        val source = Rect()
        val target = RectF()
        for (row in 0 until 3) {
            for (column in 0 until 3) {
                source.set(sourceX[column], sourceY[row], sourceX[column + 1], sourceY[row + 1])
                target.set(destinationX[column], destinationY[row], destinationX[column + 1], destinationY[row + 1])
                if (!source.isEmpty && !target.isEmpty) {
                    canvas.drawBitmap(bitmap, source, target, paint)
                }
            }
        }
    }
}
