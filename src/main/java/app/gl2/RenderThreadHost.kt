package app.gl2

import gl.quad.GlResource
import javax.microedition.khronos.egl.EGLContext

/**
 * Provides the render thread gl context for working with gl tasks.
 */
interface RenderThreadHost {
    /**
     * Returns a SurfaceConfig that can be used to configure the surface.
     */
    val eglConfig: GlResource.GlSurfaceConfig

    /**
     * True when the render thread is active
     */
    val isReady: Boolean

    /**
     * True when the render thread is released.
     */
    val isReleased: Boolean

    /**
     * Executes the [runnable] on the render thread with the egl context.
     */
    fun post(runnable: Runnable)

    /**
     * Attaches the given GlResource to the render thread.
     */
    fun attach(attachedObject: GlResource)

    /**
     * Detaches the given GlResource from the render thread.
     */
    fun detach(attachedObject: GlResource)

    /**
     * Swap gl context to given Surface
     */
    fun makeCurrent(drawSurface: GlResource, doWhenChanged: Boolean)

    /**
     * Registers a EglContextCallback that will be called when the egl context is created or recreated.
     */
    fun addContextListener(listener: EglContextCallback)

    /**
     * Removes EglContextCallback
     */
    fun removeContextListener(listener: EglContextCallback)

    /**
     * The egl context of the render thread.
     */
    fun getEglContext(): EGLContext

    /**
     * Releases the render thread
     */
    fun release()
}
