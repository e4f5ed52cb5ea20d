package app.gl2

import javax.microedition.khronos.egl.EGLContext

/**
 * Callback for when the egl context is created or re-created
 */
fun interface EglContextCallback {
    /**
     * Also fires on re-creation, so it may be called more than once.
     */
    fun onContextCreated(eglContext: EGLContext)
}
