/*
 * Binds a TextureView's SurfaceTexture to the render thread as a window surface and keeps that
 * binding until the thread or the texture changes.
 */
package egl

import android.graphics.SurfaceTexture
import android.view.TextureView

/**
 * Lets a [TextureView] be drawn from the render thread: its SurfaceTexture becomes an EGL window
 * surface of the current [GlThread]. All calls but [setTextureView] run on that thread.
 */
class TextureEglContext {
    private var textureView: TextureView? = null
    private var windowSurface: GlThread.WindowSurface? = null
    private var boundTexture: SurfaceTexture? = null
    private var thread: GlThread? = null

    fun setTextureView(view: TextureView?) {
        textureView = view
    }

    /** Returns false while the view has no SurfaceTexture to draw to. */
    fun makeCurrent(): Boolean {
        // Off the render thread there is no GlThread to use, so nothing is made current.
        val thread = Thread.currentThread() as? GlThread ?: return false
        val surfaceTexture = textureView?.surfaceTexture ?: return false
        // A new thread or SurfaceTexture drops the old window surface first, so it is made again
        // for the new pair.
        if (this.thread !== thread || boundTexture !== surfaceTexture) release()
        val surface = windowSurface ?: GlThread.WindowSurface(surfaceTexture).also {
            windowSurface = it
            boundTexture = surfaceTexture
        }
        this.thread = thread
        // Passing false makes it current even when this surface already is.
        thread.makeCurrent(surface, false)
        return true
    }

    fun swapBuffers() {
        val surface = windowSurface ?: return
        thread?.swapBuffers(surface)
    }

    fun releaseCurrent() {
        thread?.makeOffscreenCurrent()
    }

    fun release() {
        releaseCurrent()
        windowSurface?.releaseGlContext()
        windowSurface = null
        boundTexture = null
        thread = null
    }
}
