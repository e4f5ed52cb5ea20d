package ly.img.android.pesdk.backend.views.abstracts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.egl.GLSurfaceView

/**
 * This class extends from [GLSurfaceView]
 * and it is able to do gl drawing and ui drawing.
 *
 * @see GLSurfaceView
 */
abstract class ImgLyUISurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GLSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    /**
     * Cleared in surfaceCreated and set in surfaceDestroyed, so it is true exactly while no
     * surface exists.
     */
    internal val surfaceLost = AtomicBoolean(false)
    var willDrawUi = true

    init {
        setUiDensity(resources.displayMetrics.density)
        // Without this, Android skips onDraw for this view and nothing can be drawn on top of the
        // GL content.
        setWillNotDraw(false)
        holder.addCallback(this)
    }

    /**
     * Renders the GL frame and then, if [willDrawUi] is set, the UI.
     */
    @SuppressLint("WrongThread")
    @androidx.annotation.AnyThread
    fun drawFrame() {
        super.render(false)

        if (willDrawUi) {
            drawUi()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceLost.set(false)
        // A new surface has no content yet, so one frame is rendered as soon as it exists.
        render(true)
    }

    /**
     * Invalidates the UI overlay of the current show state.
     */
    @androidx.annotation.AnyThread
    fun drawUi() {
        showState.invalidateOverlay()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceLost.set(true)
    }
}
