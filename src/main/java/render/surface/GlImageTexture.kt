/*
 * Keeps a bitmap in a 2D texture whose width and height come from the uploaded bitmap, and are 0
 * before any upload. A bitmap posted from another thread waits in a volatile slot. It is uploaded
 * by the posted runnable, or earlier when isReady is read on the render thread. A newer post
 * replaces one not yet uploaded, so only the latest bitmap is uploaded.
 */
package render.surface

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import app.gl2.RenderThreadHost

/**
 * A 2D texture holding a bitmap. [setBitmap] uploads on the render thread; [postBitmap] hands a
 * bitmap over from any thread, uploaded on the next bind.
 */
open class GlImageTexture : BaseLayer(GLES20.GL_TEXTURE_2D) {

    final override var width: Int = 0
        protected set

    final override var height: Int = 0
        protected set

    @Volatile
    private var pendingBitmap: Bitmap? = null

    /** True once a bitmap was uploaded; asked on the render thread, a posted bitmap is uploaded first. */
    var isReady = false
        get() {
            if (pendingBitmap != null && Thread.currentThread() is RenderThreadHost) uploadPending()
            return field
        }
        private set

    /** Uploads [bitmap] now; must run on the render thread. */
    open fun setBitmap(bitmap: Bitmap) {
        width = bitmap.width
        height = bitmap.height
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        isReady = true
        notifyTextureUpdated()
    }

    /** Keeps [bitmap] for upload on the render thread, at the next [uploadPending]. */
    fun postBitmap(bitmap: Bitmap) {
        pendingBitmap = bitmap
        // With no renderThread nothing is scheduled; the bitmap then waits for uploadPending or an
        // isReady read on the render thread.
        renderThread?.post(Runnable { uploadPending() })
    }

    /** Uploads a bitmap given to [postBitmap], if any. */
    fun uploadPending() {
        pendingBitmap?.let {
            // Cleared before uploading, so a runnable arriving after an isReady-triggered upload
            // finds nothing and does not upload twice.
            pendingBitmap = null
            setBitmap(it)
        }
    }

    override fun initTexture(textureId: Int) {
        // A new GL name holds no image yet, so readiness stays false until setBitmap completes.
        isReady = false
    }

    override fun onRelease() {
        super.onRelease()
        isReady = false
    }

    companion object {
        /** A texture with linear filtering. */
        @JvmStatic
        fun LINEAR() = GlImageTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
}
