/*
 * Contract for drawing a decoration onto a canvas from its size, relative insets, a time value and
 * a seeded random source.
 */
package effects

import android.graphics.Canvas
import app.obvilix.SizeValue
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import random.sampling.ParkMillerRandom

interface FrameRenderer {
    fun draw(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect,
        time: Int,
        pseudoRandom: ParkMillerRandom,
    )
}
