/*
 * Decodes an animated GIF with the platform's Movie and renders the chosen frames into one reused
 * bitmap, which it hands to the texture. loadStream must run before updateFrame does anything.
 */
package texture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Movie
import android.graphics.PorterDuff
import java.io.InputStream
import render.surface.GlImageTexture

/**
 * A texture playing an animated GIF: [loadStream] decodes it (and gives the texture its size),
 * [updateFrame] shows the frame at a time, the animation looping.
 */
class GifTexture : GlImageTexture() {
    private var movie: Movie? = null
    private var frame: Bitmap? = null
    private var shownTime = -1

    fun loadStream(stream: InputStream) {
        // use closes the stream; a failed decode leaves a size of 0 and no bitmap, so updateFrame
        // then returns at once.
        val movie = stream.use { Movie.decodeStream(it) }
        this.movie = movie
        width = movie?.width() ?: 0
        height = movie?.height() ?: 0
        frame = if (width > 0 && height > 0) Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) else null
        shownTime = -1
    }

    /** Shows the frame at [timeInMs]; while [paused] a frame already shown stays. */
    fun updateFrame(timeInMs: Long, paused: Boolean) {
        val movie = movie ?: return
        val bitmap = frame ?: return
        if (paused && shownTime >= 0) return
        val duration = movie.duration()
        // Time loops over the duration: 2500 ms of a 1000 ms GIF shows 500, and a duration of 0
        // always shows time 0.
        val time = if (duration > 0) (timeInMs % duration).toInt() else 0
        if (time == shownTime && isReady) return
        movie.setTime(time)
        val canvas = Canvas(bitmap)
        // The bitmap is cleared first so that transparent pixels do not keep the previous frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        movie.draw(canvas, 0f, 0f)
        setBitmap(bitmap)
        shownTime = time
    }
}
