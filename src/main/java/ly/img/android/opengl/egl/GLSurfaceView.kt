package ly.img.android.opengl.egl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread
import app.state2.StateHandlerProvider
import egl.GlThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A SurfaceView drawn from the shared render thread ([ThreadUtils.getGlThread]). A frame is
 * requested with [render] (through [requestRender]); on the render thread the surface is made current, the
 * subclass builds what it draws with [setupGl] until that succeeds, draws with [drawFrameContent] and the frame is
 * shown. [onAttachedToStateHandler] and [onDetachedFromStateHandler] run when the view is attached to and detached from its [StateHandler].
 */
abstract class GLSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SurfaceView(context, attrs, defStyleAttr), StateHandlerProvider {

    /** The editor's state; the layout editor, which has no editor, gets its own. */
    final override val stateHandler: StateHandler = if (isInEditMode) {
        StateHandler(context)
    } else try {
        StateHandler.findInViewContext(context)
    } catch (e: StateHandler.StateHandlerNotFoundException) {
        throw RuntimeException("This view need an ImgLyActivity")
    }

    val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    /** True while rendering may go on without a surface (an export in the background). */
    open val allowBackgroundRender: Boolean
        get() = false

    var uiDensity = resources.displayMetrics.density
        private set

    @Volatile
    private var windowSurface: GlThread.WindowSurface? = null

    @Volatile
    private var surfaceWidth = 0

    @Volatile
    private var surfaceHeight = 0

    @Volatile
    private var attached = false

    @Volatile
    private var paused = false

    @Volatile
    private var isSetUp = false

    private var minFrameInterval = 0L
    private var lastFrameTime = 0L
    private val mainHandler = Handler(Looper.getMainLooper())

    private val glThread: GlThread
        get() = ThreadUtils.getGlThread()

    private val frameTask = Runnable { drawGlFrame() }
    private val requestTask = Runnable { glThread.queueRunnable(frameTask) }

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                windowSurface = GlThread.WindowSurface(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                surfaceWidth = width
                surfaceHeight = height
                onPreviewInvalid()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                val surface = windowSurface ?: return
                windowSurface = null
                glThread.post {
                    glThread.makeOffscreenCurrent()
                    surface.releaseGlContext()
                }
            }
        })
    }

    fun setUiDensity(density: Float) {
        uiDensity = density
    }

    /** Limits the frames per second; 0 for no limit. */
    fun setFrameRate(frameRate: Float) {
        minFrameInterval = if (frameRate > 0f) (1000f / frameRate).toLong() else 0L
    }

    /** Requests a frame. */
    @AnyThread
    fun render(force: Boolean) {
        requestRender(force)
    }

    /** Requests a frame; [force] also while paused. A background render (an export) has no frame rate limit. */
    @AnyThread
    open fun requestRender(force: Boolean) {
        if (paused && !force) return
        val wait = lastFrameTime + minFrameInterval - SystemClock.uptimeMillis()
        if (wait > 0 && !allowBackgroundRender) {
            mainHandler.removeCallbacks(requestTask)
            mainHandler.postDelayed(requestTask, wait)
        } else {
            glThread.queueRunnable(frameTask)
        }
    }

    /** True while the view is attached and has a surface to draw to. */
    @AnyThread
    fun canDraw(): Boolean = attached && windowSurface != null

    /** Called when what is shown is no longer valid, e.g. the surface changed size. */
    @AnyThread
    open fun onPreviewInvalid() {
        requestRender(false)
    }

    /** Builds what is drawn; false until that is possible. */
    @WorkerThread
    protected abstract fun setupGl(): Boolean

    /** Draws the frame into the current surface. */
    @WorkerThread
    protected abstract fun drawFrameContent()

    /** Draws on the render thread running it; a frame still running there once it is released draws nothing. */
    @WorkerThread
    private fun drawGlFrame() {
        val surface = windowSurface
        val thread = Thread.currentThread() as GlThread
        if (thread.isReleased) return
        if (surface != null) {
            thread.makeCurrent(surface, true)
        } else if (allowBackgroundRender) {
            thread.makeOffscreenCurrent()
        } else {
            return
        }
        if (!isSetUp) isSetUp = setupGl()
        if (isSetUp) {
            android.opengl.GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight)
            drawFrameContent()
            if (surface != null) thread.swapBuffers(surface)
            lastFrameTime = SystemClock.uptimeMillis()
        }
    }

    /** Stops drawing frames until [resumeRendering]. */
    fun pauseRendering() {
        paused = true
    }

    /** Draws frames again after [pauseRendering]. */
    fun resumeRendering() {
        paused = false
        requestRender(false)
    }

    @CallSuper
    protected open fun onAttachedToStateHandler(stateHandler: StateHandler) {
        stateHandler.register(this)
    }

    @CallSuper
    protected open fun onDetachedFromStateHandler(stateHandler: StateHandler) {
        stateHandler.unregister(this)
        isSetUp = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        onAttachedToStateHandler(stateHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        onDetachedFromStateHandler(stateHandler)
    }
}
