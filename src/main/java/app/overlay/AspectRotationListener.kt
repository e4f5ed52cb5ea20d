/*
 * The stroke width and colour sit in a shared companion, so a change to them reaches every
 * implementation that reads them.
 */
package app.overlay

import android.graphics.Color
import layers.WorldTransformListener

/**
 * A canvas layer that follows the crop aspect and rotation of the image besides the world
 * transformation. Its companion holds the look of the outlines drawn for it.
 */
interface AspectRotationListener : WorldTransformListener {
    fun onAspectChanged()

    fun onRotationChanged()

    companion object {
        /** Stroke width of the outlines, in dp. */
        var strokeWidthInDp = 2f

        var strokeColor = Color.WHITE
    }
}
