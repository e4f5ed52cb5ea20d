/*
 * Hosts the editor preview surface and passes its geometry and lifecycle to showState. A size
 * change sends the view's screen position and size and then asks for a redraw. The start, stop and
 * release methods map to resume, pause and notifyShutdown.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

class EditorPreview @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    GlGround(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val screenPos = intArrayOf(0, 0)
        getLocationOnScreen(screenPos)
        // Passes the on-screen offset together with the new size, then invalidates so the preview
        // is redrawn with the new canvas geometry.
        showState.setCanvasSize(screenPos[0], screenPos[1], w, h)
        showState.invalidatePreview()
    }

    fun startShowState() {
        showState.resume()
    }

    fun stopShowState() {
        showState.pause()
    }

    fun releaseShowState() {
        showState.notifyShutdown()
    }
}
