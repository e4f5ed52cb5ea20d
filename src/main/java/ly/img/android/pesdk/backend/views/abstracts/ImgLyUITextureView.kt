/*
 * Renders GL content into a TextureView on a shared GL thread, tied to the editor's StateHandler.
 * requestDraw merges repeated requests using two atomic flags and queues drawTask. drawTask makes
 * the EGL context current and runs any pending SetupInit initializers and initGl. It then calls
 * drawContent and swaps buffers. Attaching registers the view and requests a first draw. Detaching
 * unregisters it and queues the engine release on the GL thread. When the GL thread is replaced,
 * the setup flags reset, so the initializers and initGl run again on the new thread.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import events.SourceAnnotation as StateCall
import egl.GlThread
import egl.TextureEglContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import app.state2.StateHandlerProvider

abstract class ImgLyUITextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), StateHandlerProvider {

    /**
     * In layout-editor mode a fresh StateHandler is created. Otherwise one is looked up from the
     * context, and a missing handler is rethrown as a RuntimeException.
     */
    final override val stateHandler: StateHandler = if (isInEditMode) {
        StateHandler(context)
    } else try {
        StateHandler.findInViewContext(context)
    } catch (e: StateHandler.StateHandlerNotFoundException) {
        throw RuntimeException("This view need an ImgLyActivity")
    }

    var uiDensity: Float = resources.displayMetrics.density

    private object Uninitialized

    var attached: Boolean = false

    var showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    /**
     * Delegate whose initializer runs on the GL thread inside setupIfNeeded. Creating one adds it
     * to pendingSetups. Until initialize runs, value holds the private Uninitialized marker.
     */
    inner class SetupInit<T : Any>(var initializer: () -> T) {
        private var value: Any? = Uninitialized

        init {
            pendingSetups += this@SetupInit
        }

        val requireValue: T
            @Suppress("UNCHECKED_CAST")
            get() = value as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return requireValue
        }

        fun initialize() {
            value = initializer.invoke()
        }

        override fun toString() = requireValue.toString()
    }

    private val pendingSetups = mutableListOf<SetupInit<*>>()

    private val engine: TextureEglContext = TextureEglContext().also { it.setTextureView(this) }

    private var needsSetup = true
    private var initPending = true

    companion object {
        const val TAG = "ImgLyUITextureView"
    }

    private val thread: GlThread
        get() {
            // A missing or dead thread is replaced by ThreadUtils.getGlThread. Both setup flags
            // are then reset so the new thread repeats the initializers and initGl.
            var current = glThread?.takeIf { it.isAlive }
            if (current == null) {
                initPending = true
                needsSetup = true
                current = ThreadUtils.getGlThread()
                glThread = current
            }
            return current
        }

    @androidx.annotation.WorkerThread
    abstract fun initGl(): Boolean

    @androidx.annotation.WorkerThread
    fun setupIfNeeded(): Boolean {
        // Returns true once initGl has succeeded. Initializers run once per thread, even if initGl
        // returns false and is retried on the next draw.
        if (needsSetup) {
            if (initPending) {
                initPending = false
                pendingSetups.forEach {
                    it.initialize()
                }
            }
            needsSetup = !initGl()
            return !needsSetup
        }
        return true
    }

    /**
     * This requests a new draw.
     * Multiple calls to requestDraw are executed at once.
     */
    @androidx.annotation.AnyThread
    fun requestDraw() {
        // Only the caller that flips drawQueued from false to true queues drawTask. Calls made
        // while a task waits set redrawRequested instead, which causes exactly one follow-up draw.
        if (drawQueued.compareAndSet(false, true)) {
            thread.queueRunnable(drawTask)
        } else {
            redrawRequested.set(true)
        }
    }

    private val drawTask = Runnable {
        // drawQueued is cleared before drawing, so a request arriving during drawContent queues a
        // new task directly. redrawRequested only covers requests made while the task was still
        // waiting.
        if (drawQueued.compareAndSet(true, false)) {
            if (engine.makeCurrent()) {
                if (setupIfNeeded()) {
                    drawContent()
                    engine.swapBuffers()
                    engine.releaseCurrent()
                    if (redrawRequested.compareAndSet(true, false)) {
                        requestDraw()
                    }
                } else {
                    // Queue again if GL setup failed.
                    requestDraw()
                }
            } else if (attached) {
                // If makeCurrent fails, the draw is retried only while the view is attached, so a
                // detached view stops requeueing itself.
                requestDraw()
            }
        }
    }

    private val drawQueued = AtomicBoolean(false)
    private val redrawRequested = AtomicBoolean(false)

    @androidx.annotation.CallSuper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach(stateHandler)
        attached = true
        stateHandler.register(this)
    }

    @androidx.annotation.CallSuper
    open fun onAttach(stateHandler: StateHandler?) {
        requestDraw()
    }

    @androidx.annotation.CallSuper
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        stateHandler.unregister(this)
        // Release runs on the GL thread that owns the context, after any draw task already queued
        // there.
        thread.queueRunnable(Runnable {
            engine.release()
        })
        onDetach(stateHandler)
    }

    @androidx.annotation.CallSuper
    open fun onDetach(stateHandler: StateHandler) {
    }

    fun finalize() {
        engine.setTextureView(null)
    }

    @androidx.annotation.WorkerThread
    abstract fun drawContent()

    private var glThread: GlThread? = null

    @StateCall("EditorShowState.RESUME")
    fun onResume() {
        post {
            // Both flags are reset on the UI thread, so a draw left pending across a pause cannot
            // stop requestDraw from queueing a new one.
            drawQueued.set(false)
            redrawRequested.set(false)
            requestDraw()
        }
    }
}
