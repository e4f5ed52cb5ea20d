/*
 * Scatters small images as non-overlapping particles outside an inner box set by the insets. draw
 * works on a 1000-by-1000 grid and keeps only random candidate rects that miss both the box and
 * every particle already kept. Each kept particle is then scaled back to pixels and drawn with a
 * randomly chosen image at a random alpha. All randomness comes from pseudoRandom, used first for
 * placement and then for drawing.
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
import kotlin.math.roundToInt

open class ParticleRenderer(
    private val images: List<ImageSource>,
    private val particleRadius: Float = 0.04f,
    private val maxParticleCount: Int = 50,
) : FrameRenderer {


    val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    companion object {
        /**
         * PRECISION turns fractions into grid units and GRID is the grid's edge length; both are
         * 1000, so a fraction of 1 reaches the far grid edge.
         */
        const val PRECISION = 1000
        const val GRID = 1000
    }

    override fun draw(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect,
        time: Int,
        pseudoRandom: ParkMillerRandom,
    ) {
        if (images.isEmpty()) {
            throw RuntimeException("Images are empty!")
        }

        // Init box shape
        val box = MultiRect.obtainRect(0F, 0F, GRID.toFloat(), GRID.toFloat()).apply {
            // Vertical insets are multiplied by the aspect ratio and horizontal ones are not; a
            // left inset of 0.1 moves the box's left edge to 100.
            setTop(top + ((relativeInsets.top * PRECISION) * size.aspectRatio).roundToInt())
            setLeft(left + (relativeInsets.left * PRECISION).roundToInt())
            setRight(right - (relativeInsets.right * PRECISION).roundToInt())
            setBottom(bottom - ((relativeInsets.bottom * PRECISION) * size.aspectRatio).roundToInt())
        }

        val validParticle = mutableListOf<ObviLixParticle>()

        var increaseTimes = 0
        // Sampling stops at maxParticleCount kept particles or 1000 attempts, so a crowded margin
        // yields fewer particles instead of looping forever.
        while (validParticle.size < maxParticleCount && increaseTimes < 1000) {
            increaseTimes++

            val particleHalfWidth = (particleRadius * PRECISION).roundToInt()
            val particleHalfHeight = ((particleRadius * PRECISION) * size.aspectRatio).roundToInt()

            // Centres stay a half-size away from each grid edge so no candidate leaves the grid:
            // with radius 0.04, x ranges over 40..960.
            val centerX = pseudoRandom.nextInRange((IntRange(particleHalfWidth, GRID - particleHalfWidth)))
            val centerY = pseudoRandom.nextInRange((IntRange(particleHalfHeight, GRID - particleHalfHeight)))

            val particle = MultiRect.obtainRect(
                (centerX - particleHalfWidth).toFloat(),
                (centerY - particleHalfHeight).toFloat(),
                (centerX + particleHalfWidth).toFloat(),
                (centerY + particleHalfHeight).toFloat()
            )

            // Candidates touching the inner box are dropped, so particles land only in the inset
            // margin.
            if (particle.intersect(box)) continue

            if (!isFreeSpot(validParticle, particle)) continue

            validParticle += ObviLixParticle(particle)

        }

        RenderUtils.preparePaint(paint, time)

        canvas.save()
        validParticle.forEach { particle ->
            val points = pseudoRandom.nextListElement(images)
            paint.alpha = pseudoRandom.nextInRange(IntRange(140, 230))
            // Dividing the size by PRECISION maps grid units to pixels: on a 2000-pixel-wide
            // canvas a content frame from 48 to 112 becomes 96 to 224.
            val contentFrame = particle.getContentFrame().scale(size.width / PRECISION, size.height / PRECISION)
            RenderUtils.drawImage(canvas, points, contentFrame, paint, ScaleMode.FIT)
            particle.getContentFrame().recycle()
        }
        canvas.restore()
    }

    // Check if the new particle intersects with any of the existing particles
    private fun isFreeSpot(particles: List<ObviLixParticle>, newParticle: MultiRect): Boolean {
        // True when no kept particle overlaps the candidate, and always true for an empty list.
        return particles.none { particle ->
            newParticle.intersect(particle.frame)
        }
    }

}
