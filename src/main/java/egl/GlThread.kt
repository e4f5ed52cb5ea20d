/*
 * Runs GL work on one thread that owns the EGL context. The first post starts the thread, and run
 * sets up EGL, tells the context listeners, then runs queued tasks until release. At the end it
 * releases the attached resources and destroys EGL. Window surfaces are created lazily and cached
 * in each WindowSurface.
 */
package egl

import app.gl2.EglContextCallback
import app.gl2.RenderThreadHost
import gl.quad.GlResource
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.LinkedBlockingQueue
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLSurface

/**
 * The render thread: it owns an EGL context (made current on the offscreen surface of its
 * [EglHelper]) and runs the GL tasks posted to it, one after another. The thread starts with the
 * first task.
 */
class GlThread @JvmOverloads constructor(name: String = "GlThread") : Thread(name), RenderThreadHost {

    private val queue = LinkedBlockingQueue<Runnable>()
    private val eglHelper = EglHelper(GlResource.GlSurfaceConfig, GlResource.GlSurfaceConfig)
    /**
     * Held weakly, so attaching a resource doesn't keep it alive, and those still here when the
     * loop ends get onRelease.
     */
    private val attached = Collections.newSetFromMap(WeakHashMap<GlResource, Boolean>())
    /**
     * A copy-on-write set, so run can notify listeners while other threads add or remove them.
     */
    private val contextListeners = CopyOnWriteArraySet<EglContextCallback>()
    private var currentSurface: GlResource? = null

    override val eglConfig: GlResource.GlSurfaceConfig
        get() = GlResource.GlSurfaceConfig

    @Volatile
    override var isReady = false
        private set

    @Volatile
    override var isReleased = false
        private set

    /** Queues [runnable] unless the same runnable is already waiting. */
    fun queueRunnable(runnable: Runnable) {
        synchronized(queue) {
            // The lock makes the contains check and the add one step against other posters.
            if (!queue.contains(runnable)) post(runnable)
        }
    }

    override fun post(runnable: Runnable) {
        synchronized(queue) {
            queue.add(runnable)
            // Starting under the queue lock lets only the first post start the thread, since the
            // state is NEW only before start.
            if (state == State.NEW) start()
        }
    }

    override fun attach(attachedObject: GlResource) {
        synchronized(attached) { attached.add(attachedObject) }
    }

    override fun detach(attachedObject: GlResource) {
        synchronized(attached) { attached.remove(attachedObject) }
    }

    /**
     * Makes the context current on [drawSurface] (a [WindowSurface]) or, for any other resource,
     * on the offscreen surface. With [doWhenChanged] nothing is done when [drawSurface] is
     * already current.
     */
    override fun makeCurrent(drawSurface: GlResource, doWhenChanged: Boolean) {
        if (doWhenChanged && currentSurface === drawSurface) return
        val surface = (drawSurface as? WindowSurface)?.eglSurface(this) ?: eglHelper.eglSurface
        eglHelper.egl.eglMakeCurrent(eglHelper.eglDisplay, surface, surface, eglHelper.eglContext)
        currentSurface = drawSurface
    }

    /** Makes the context current on the offscreen surface again. */
    fun makeOffscreenCurrent() {
        eglHelper.egl.eglMakeCurrent(eglHelper.eglDisplay, eglHelper.eglSurface, eglHelper.eglSurface, eglHelper.eglContext)
        // Null marks that no tracked resource is current, so the next makeCurrent with
        // doWhenChanged always switches.
        currentSurface = null
    }

    fun swapBuffers(drawSurface: WindowSurface): Boolean =
        eglHelper.egl.eglSwapBuffers(eglHelper.eglDisplay, drawSurface.eglSurface(this))

    override fun addContextListener(listener: EglContextCallback) {
        contextListeners.add(listener)
        // A listener added after EGL is up is told about the context at once, since the loop has
        // already notified the others.
        if (isReady) listener.onContextCreated(eglHelper.eglContext)
    }

    override fun removeContextListener(listener: EglContextCallback) {
        contextListeners.remove(listener)
    }

    override fun getEglContext(): EGLContext = eglHelper.eglContext

    override fun release() {
        isReleased = true
        // The empty task wakes queue.take, so the loop sees isReleased and ends.
        post {}
    }

    override fun run() {
        try {
            eglHelper.initialize()
            isReady = true
            contextListeners.forEach { it.onContextCreated(eglHelper.eglContext) }
            while (!isReleased) {
                queue.take().run()
            }
        } finally {
            isReady = false
            isReleased = true
            // Copies and clears the set under the lock, then calls onRelease outside it, before
            // EGL is destroyed, so the resources can still free their GL objects.
            val resources = synchronized(attached) { attached.toList().also { attached.clear() } }
            resources.forEach { it.onRelease() }
            eglHelper.destroy()
        }
    }

    /**
     * An EGL window surface over a native window (a Surface, SurfaceHolder or SurfaceTexture),
     * created on the render thread when it is first made current.
     */
    class WindowSurface(private val nativeWindow: Any) : GlResource() {
        private var surface: EGLSurface? = null
        private var helper: EglHelper? = null

        fun eglSurface(thread: GlThread): EGLSurface {
            val helper = thread.eglHelper
            // The first call creates the surface on the given thread's display and config and
            // remembers the helper for onRelease, and later calls return the cached surface.
            return surface ?: helper.egl.eglCreateWindowSurface(helper.eglDisplay, helper.eglConfig, nativeWindow, null).also {
                if (it == null || it == EGL10.EGL_NO_SURFACE) helper.throwEglError("eglCreateWindowSurface")
                surface = it
                this.helper = helper
            }
        }

        override fun onRelease() {
            // A surface that was never created has no helper, so there is nothing to destroy.
            val helper = helper ?: return
            surface?.let { helper.egl.eglDestroySurface(helper.eglDisplay, it) }
            surface = null
            this.helper = null
        }
    }
}
