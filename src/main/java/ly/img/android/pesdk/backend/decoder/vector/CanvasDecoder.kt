/*
 * Renders a CanvasDecoderDrawable subclass into bitmaps and acts as a vector Decoder. The drawable
 * is created lazily and reflectively from drawClass. If construction fails, a fixed error
 * placeholder is used instead. decodeSize reads the drawable's size, and each getBitmap variant
 * ends in drawAsBitmap, which scales the canvas by 1/sampleSize and draws into it. For region
 * requests, calculateImageSlice first maps the region into drawable coordinates so that
 * drawAsBitmap can shrink it back. invalidate drops the cached drawable and size, so both are
 * rebuilt on the next use.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.CheckResult
import app.layout.Bitmaps
import app.layout.DebugLog
import app.layout.ResettableLazy as ResetLazy
import app.sdkcore.SdkContext
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Draw a vector and save it to a bitmap
 */
@Keep
open class CanvasDecoder(context: Context,
                    private var drawClass: Class<out CanvasDecoderDrawable>,
                    private var metadata: Map<String, String>? = null) : Decoder() {

    /**
     * Held weakly so the decoder does not keep the Context alive; once it is collected, the
     * constructors below receive null.
     */
    private val contextValue = WeakReference(context)

    /**
     * Placeholder that drawInstance falls back to when drawClass cannot be instantiated: a black
     * 1024×1024 square with three centered white text lines, reporting the same fixed size.
     */
    private val brokenDrawable: CanvasDecoderDrawable = object : CanvasDecoderDrawable(context) {
        override fun draw(canvas: Canvas) {
            val display = 1024
            val paint = TextPaint()
            paint.color = Color.BLACK
            paint.textSize = 100f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawRect(0f, 0f, display.toFloat(), display.toFloat(), paint)

            paint.color = Color.WHITE
            val metrix = paint.fontMetrics
            val height = metrix.bottom - metrix.top

            // Starts one and a half line heights above the center so the three lines sit around
            // the middle; with a line height of 120 the baselines land at 332, 452 and 572.
            var pos = (display / 2f) - (height * 1.5f)

            canvas.drawText("Can't create Class", display / 2f, pos, paint)

            pos += height
            canvas.drawText("this could be a", display / 2f, pos, paint)

            pos += height
            canvas.drawText("Proguard/R8 Issue", display / 2f, pos, paint)
        }

        override fun calculateSize(): ImageSize = ImageSize(1024, 1024)
    }

    /**
     * Lazily created drawable instance, falls back to a placeholder drawable if the class can't be created.
     */
    @Suppress("UNCHECKED_CAST")
    internal val drawInstance = ResetLazy<CanvasDecoderDrawable?> {
        // Constructors are tried in order: (Context, Map) with metadata, then (Context) alone. A
        // missing signature falls through to the next attempt, while any other exception, such as
        // one thrown inside a constructor, is logged and yields brokenDrawable.
        try {
            try {
                return@ResetLazy drawClass.getConstructor(Context::class.java, Map::class.java).newInstance(contextValue.get(), metadata)
            } catch (e: NoSuchMethodException) {
            }

            try {
                return@ResetLazy drawClass.getConstructor(Context::class.java).newInstance(contextValue.get())
            } catch (e: NoSuchMethodException) {
            }
        } catch (e: Exception) {
            Log.e("FATAL EXCEPTION", "Can't create CanvasDecoder.Drawable instance, because", e)
            return@ResetLazy brokenDrawable
        }

        // Last resort is the no-arg constructor; only InstantiationException is turned into
        // brokenDrawable here.
        return@ResetLazy try {
            drawClass.newInstance() as CanvasDecoderDrawable
        } catch (e: InstantiationException) {
            Log.e("FATAL EXCEPTION", "\n" + """
                    Can't create new ${drawClass.name}(context),
                    because you need a constructor with the context parameter only OR without any parameter.
                    If you have this constructor this could be a proguard issue.
                 """.trimIndent(), e)
            brokenDrawable
        }
    }

    override val isVector: Boolean
        get() = true

    @CheckResult
    override fun decodeSize(): ImageSize {
        // A call on the UI thread is logged with a stack trace, and the size is then computed on a
        // new worker thread while the caller blocks for the result. Any exception on either thread
        // gives ImageSize.ZERO.
        if (ThreadUtils.thisIsUiThread()) {
            Log.e("CanvasDrawable", "DecodeSize in mainThread not allowed" + "\n" + DebugLog.stackTrace())
            return try {
                val mainJob = ThreadUtils.ResultHolder<Any?>()
                mainJob.lock()
                thread {
                    mainJob.setResult(try {
                        drawInstance.value?.size ?: ImageSize.ZERO
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ImageSize.ZERO
                    })
                }
                mainJob.waitForResult() as ImageSize
            } catch (e: Exception) {
                e.printStackTrace()
                ImageSize.ZERO
            }
        } else {
            // Off the UI thread the size is read directly; a null drawInstance gives
            // ImageSize.ZERO.
            return drawInstance.value?.size ?: ImageSize.ZERO
        }
    }

    // ####################################################################################
    // ################ Draw ##############################################################
    // ####################################################################################

    private fun drawAsBitmap(slice: MultiRect?, sampleSize: Float): Bitmap {
        val bitmap: Bitmap
        val canvas: Canvas

        // For the whole image, the bitmap is the decoder size divided by sampleSize, rounded and
        // at least 1 pixel per side; for example, 2000×1000 with sampleSize 4 gives 500×250.
        if (slice == null) {
            bitmap = Bitmap.createBitmap(
                    (size.width / sampleSize).roundToInt().coerceAtLeast(1),
                    (size.height / sampleSize).roundToInt().coerceAtLeast(1),
                    Bitmap.Config.ARGB_8888)

            canvas = Canvas(bitmap)
        } else {
            // For a slice, only the slice area is allocated, so a 300×200 slice with sampleSize 2
            // becomes a 150×100 bitmap.
            bitmap = Bitmap.createBitmap(
                    (slice.width() / sampleSize).roundToInt().coerceAtLeast(1),
                    (slice.height() / sampleSize).roundToInt().coerceAtLeast(1),
                    Bitmap.Config.ARGB_8888)

            canvas = Canvas(bitmap)
            // Applied before the scale, so slice left/top are divided by sampleSize to convert
            // them to bitmap pixels.
            canvas.translate(-slice.getLeft() / sampleSize, -slice.getTop() / sampleSize)
        }

        // The scale is applied between save and restore, after the translation, so the drawable
        // paints in its own unscaled coordinates and its leftover transforms are undone.
        canvas.save()

        val scale = 1f / sampleSize
        try {
            canvas.scale(scale, scale)
            drawInstance.value?.draw(canvas)
        } finally {
            canvas.restore()
        }
        // Make sure that we do not lock the bitmap
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * Return a MultiRect with the correct size depending on the Shapes size and the given scaled size.
     *
     * @param bounds The expected size the drawable should be
     * @param region The region that should be extracted from the image
     */
    @CheckResult
    fun calculateImageSlice(bounds: RectF, region: RectF): MultiRect {
        // Uses the same sample factor that getBitmap(bounds, region) passes to drawAsBitmap, so
        // the scale-up here and the division there cancel out; a region 300 wide with sample
        // factor 2 becomes 600 here and a 300-pixel bitmap there.
        val sampleSize = calculateExactSample(bounds.width(), bounds.height(), true).toFloat()

        // Taken from MultiRect's pool; the caller owns it and must recycle it, as
        // getBitmap(bounds, region) does after drawing.
        val uiPipe = MultiRect.obtainRect(region)
        uiPipe.offset(-bounds.left, -bounds.top)
        uiPipe.scale(sampleSize)
        return uiPipe
    }

    // ####################################################################################
    // ################ Decode ############################################################
    // ####################################################################################

    /**
     * @see [Decoder.getDrawable]
     */
    override val drawable: Drawable
        get() {
            // This decoder has no real Drawable form, so callers get a placeholder bitmap drawable
            // and a logged warning.
            Log.w("ACMEKIT", "getDrawable is not implemented for CanvasDecoder.")
            return BitmapDrawable(SdkContext.getResources(), Bitmaps.placeholder())
        }

    @CheckResult
    override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap? {
        // Renders the whole drawable at the sample factor derived from the requested bounds.
        return drawAsBitmap(null, calculateExactSample(boundsWidth, boundsHeight, true).toFloat())
    }

    @CheckResult
    override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
        val slice = calculateImageSlice(bounds, region)
        // The slice is recycled only after drawing, because drawAsBitmap still reads its size and
        // offsets.
        val bitmap = drawAsBitmap(slice, calculateExactSample(bounds.width(), bounds.height(), true).toFloat())
        slice.recycle()
        return bitmap
    }

    @CheckResult
    override fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap? {
        // The caller supplies the slice in drawable coordinates along with the sample size, and
        // keeps ownership of the slice.
        return drawAsBitmap(slice, sampleSize.toFloat())
    }

    /**
     * Resets the lazy drawable so the next access constructs a fresh instance through drawClass,
     * then calls invalidateSize for the decoder's size.
     */
    open fun invalidate() {
        drawInstance.invalidate()
        invalidateSize()
    }

    companion object {
        private val density = SdkContext.getResources().displayMetrics.density
        private val maxCacheSize = ceil((16384 * density).toDouble() * density).toInt()
    }
}
