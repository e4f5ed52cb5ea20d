/*
 * Builds the round, soft-edged dab that BrushPathRenderer repeats along a stroke, in two forms: a
 * pooled bitmap for Canvas drawing, and a GL texture plus shader for GL drawing. The dab's size
 * comes from brush.size and its edge softness from brush.hardness, both resolved through the
 * RelativeContext. A per-stamp alpha derived from size, spacing and hardness is used by both
 * forms. The bitmap is created lazily on the first draw; the GL side must go through
 * setupForGlIfNeeded before prepareGlDraw.
 */
package app.brush

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.opengl.GLES20
import androidx.annotation.CheckResult
import app.effect.shader.BrushDrawProgram
import app.effect.shader.EffectProgram
import app.layout.BitmapPool
import app.layout.RelativeContext
import gl.quad.GlDrawCall
import ly.img.android.pesdk.backend.brush.models.Brush
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture as GlTexture
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class BrushStamp(
    val brush: Brush,
    val relativeContext: RelativeContext,
) {
    /**
     * Stamp radius in absolute units; subtracting it from a point centres the 2·radius bitmap on
     * that point while the radius stays under the 2048 cap.
     */
    private val offsetX: Double = relativeContext.toAbsoluteSize(brush.size.toDouble())
    private val offsetY: Double = relativeContext.toAbsoluteSize(brush.size.toDouble())
    private val bitmapLazy: Bitmap by lazy { createStampBitmap() }

    /**
     * Cleared once the GL texture and program exist, so setupForGlIfNeeded does its work only once
     * per stamp.
     */
    private var needsSetup = true
    private var texture: BaseLayer? = null
    private var glStamp: BrushDrawProgram? = null

    /**
     * 255 / ((size / (2·spacing)) · (1 − hardness) + 1), rounded up, with spacing floored as in
     * BrushPathRenderer. Example: size 0.05, spacing 0.01 and hardness 0.5 give 255 / 2.25 =
     * 113.3, so 114; a hardness of 1 gives 255.
     */
    private val alpha =
        ceil(
            255.0 / (
                (
                    brush.size /
                        (brush.spacing.toDouble().coerceAtLeast(relativeContext.toRelativeSize(1.0)) * 2.0)
                ) *
                    (1.0 - brush.hardness) + 1.0
            ),
        ).toInt()
    private val paint =
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            alpha = this@BrushStamp.alpha
        }

    val bitmap: Bitmap
        get() = bitmapLazy

    fun expandBounds(rect: RectF) {
        // Pads by one unit plus the stamp's reach: the radius to the left and top, and the
        // absolute diameter minus the radius to the right and bottom.
        rect.set(
            (rect.left - 1 - offsetX).toFloat(),
            (rect.top - 1 - offsetY).toFloat(),
            (rect.right + 1 + (relativeContext.toAbsoluteX(2 * brush.size) - offsetX)).toFloat(),
            (rect.bottom + 1 + (relativeContext.toAbsoluteY(2 * brush.size) - offsetY)).toFloat(),
        )
    }

    private fun createStampBitmap(): Bitmap {
        val screenSize = relativeContext.toAbsoluteSize(brush.size.toDouble()).toFloat()
        // The radius is capped at 2048, so the bitmap side is at most about 4096 pixels.
        val radius = screenSize.coerceAtMost(2048f)

        val pool = BitmapPool.getInstance()
        val stamp =
            pool.obtain(
                (2.0 * radius).roundToInt(),
                (2.0 * radius).roundToInt(),
                Bitmap.Config.ARGB_8888,
            )
        val canvas = Canvas(stamp)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        // The dab is opaque white out to hardness × radius, then fades to transparent white at the
        // edge; with radius 20 and hardness 0.5 it is solid out to 10 pixels. In
        // BrushPathRenderer.draw, the layer paint supplies the tint.
        val transparentWhite = Color.WHITE and 0x00FFFFFF
        val shader = RadialGradient(
            radius, radius, radius,
            intArrayOf(Color.WHITE, transparentWhite),
            floatArrayOf(brush.hardness.toFloat(), 1f), Shader.TileMode.CLAMP
        )
        paint.shader = shader
        canvas.drawCircle(radius, radius, radius, paint)

        return stamp
    }

    private fun renderToTexture(output: GlTexture) {
        val screenSize = relativeContext.toAbsoluteSize(brush.size.toDouble()).toFloat()
        // The GL texture takes the absolute size itself as its side, capped at 4096.
        val size = screenSize.coerceAtMost(4096f)
        val program = EffectProgram()

        output.changeSize(size.roundToInt(), size.roundToInt())

        // Failures are only printed; stopRecording runs in finally, so recording always ends.
        try {
            output.startRecording(true, 0)

            program.useProgram()
            program.setHardness(brush.hardness.toFloat())
            program.setColor(1f, 1f, 1f, 1f)
            program.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            output.stopRecording()
        }
    }

    /**
     * x and y are relative coordinates; the first call creates the bitmap.
     */
    fun draw(canvas: Canvas?, x: Double, y: Double) {
        canvas?.drawBitmap(
            bitmap,
            (relativeContext.toAbsoluteX(x) - offsetX).toFloat(),
            (relativeContext.toAbsoluteY(y) - offsetY).toFloat(),
            paint
        )
    }

    @CheckResult
    fun prepareGlDraw(): GlDrawCall {
        val program = glStamp ?: throw RuntimeException("Call setupForGlIfNeeded()")

        program.useProgram()
        program.setImageTexture(texture)
        // Same per-stamp alpha as the Canvas paint, scaled to 0..1; the brush size is passed as
        // the absolute diameter.
        program.setStepAlpha(alpha / 255f)
        program.setBrushSize(
            relativeContext.toAbsoluteSize((2 * brush.size).toDouble()).toFloat(),
        )

        return program
    }

    fun setupForGlIfNeeded() {
        if (needsSetup) {
            // The flag is cleared before rendering, so a failure inside renderToTexture is not
            // retried.
            needsSetup = false
            val texture =
                GlTexture().apply {
                    setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
                }

            renderToTexture(texture)

            this.texture = texture
            glStamp = BrushDrawProgram()
        }
    }
}
