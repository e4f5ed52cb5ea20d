/*
 * A layer implements this contract to paint on the UI canvas, with a flag that says whether it has
 * content.
 */
package ui

import android.graphics.Canvas

/**
 * A layer that also draws on the editor's UI canvas, over the GL preview.
 */
interface UiLayer {
    /** True while the layer has something to draw with [onDrawUI]. */
    var willDrawUi: Boolean

    fun onDrawUI(canvas: Canvas)
}
