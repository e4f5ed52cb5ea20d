/*
 * Turns frames produced into a Surface into an external OES texture and draws them. initTexture
 * wraps the texture id in a SurfaceTexture, sizes its buffer and builds the Surface on top of it.
 * onFrameAvailable raises a flag that updateFrame clears when it latches the image during
 * drawFrame. dispatchEvent decides whether drawing goes through an overlay texture or the base
 * layer.
 */
package render.surface

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface
import render.surface.GlFrameBufferTexture as GlTexture
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("LeakingThis")
open class SurfaceLayer(
    width: Int = 1,
    height: Int = 1,
) : BaseLayer(GLES11Ext.GL_TEXTURE_EXTERNAL_OES), FrameUpdater {

    /** Provides this layer's surface. */
    var surface: Surface? = null

    /** Provides the image data of the frames provided from [surface]. */
    var surfaceTexture: SurfaceTexture? = null
        private set

    /** Marks a new frame as available and notifies the listeners. */
    open fun onFrameAvailable() {
        frameAvailable.set(true)
        frameCount++
        notifyListeners()
    }

    @get:Keep
    override var width: Int = 0

    @get:Keep
    override var height: Int = 0

    /** A texture used to draw overlay targets. */
    private var overlay: GlTexture? = null

    @Volatile
    private var frameAvailable = AtomicBoolean(false)

    /**
     * Copies the constructor sizes into the overridden properties, which start at 0.
     */
    init {
        this.width = width
        this.height = height
    }

    override fun initTexture(textureId: Int) {
        dispatchEvent(textureTarget, level, offsetX, offsetY)

        // initially the surfaceTexture will be null
        if (surfaceTexture == null) {
            surfaceTexture = SurfaceTexture(textureId)
        }

        // update buffer size to the current width/height
        val oldWidth = width
        val oldHeight = height
        // Zeroing both sizes makes setBufferSize see a change, so the new SurfaceTexture always
        // gets the stored size: with the default 1x1, 0 differs from 1 and setDefaultBufferSize(1,
        // 1) runs.
        width = 0
        height = 0
        setBufferSize(oldWidth, oldHeight)

        if (surface == null) {
            surface = Surface(surfaceTexture)
        }
    }

    override fun dispatchEvent(target: Int, level: Int, offsetX: Int, offsetY: Int) {
        super.dispatchEvent(settings.toBaseTarget(target), level, offsetX, offsetY)

        // An existing overlay texture is reused; a non-overlay target drops it, so isLeaf becomes
        // true.
        if (settings.isOverlayTarget(target)) {
            overlay = (overlay ?: GlTexture())
                .apply {
                    dispatchEvent(target, level, offsetX, offsetY)
                }
        } else {
            overlay = null
        }
    }

    override fun updateFrame(): Boolean {
        // compareAndSet runs updateTexImage at most once per signalled frame; the result is false
        // only when it throws, otherwise true even with no new frame.
        if (frameAvailable.compareAndSet(true, false)) {
            surfaceTexture?.let {
                try {
                    it.updateTexImage()
                } catch (e: IllegalStateException) {
                    return false
                }
                notifyTextureUpdated()
            }
        }
        return true
    }

    open fun drawBase(frameWidth: Int, frameHeight: Int) =
        super.drawFrame(frameWidth, frameHeight)

    open fun setBufferSize(newWidth: Int, newHeight: Int) {
        // Each side is clamped on its own: if maxBufferSize() were 4096, a 5000x100 request
        // becomes 4096x100.
        val resizeToWidth = newWidth.coerceAtMost(settings.maxBufferSize())
        val resizeToHeight = newHeight.coerceAtMost(settings.maxBufferSize())
        if (width != resizeToWidth || height != resizeToHeight) {
            surfaceTexture?.setDefaultBufferSize(resizeToWidth, resizeToHeight)
            width = resizeToWidth
            height = resizeToHeight
        }
    }

    override fun onRelease() {
        super.onRelease()
        surfaceTexture = null
        // The property is cleared before release, so it never refers to a released Surface.
        surface?.apply {
            surface = null
            release()
        }
    }

    override fun drawFrame(frameWidth: Int, frameHeight: Int) {
        updateFrame()
        overlay?.drawFrame(frameWidth, frameHeight) ?: super.drawFrame(frameWidth, frameHeight)
    }

    override fun isLeaf(): Boolean = overlay == null

    override fun renderOverlay() {
        overlay?.copyFrom(this)
    }
}
