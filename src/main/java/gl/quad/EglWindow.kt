package gl.quad

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

/**
 * An EGL window surface ([eglSurface] of [eglDisplay]) that the thread creating it draws to with
 * the EGL context current on it then: [makeCurrent] binds surface and context, [activate] does so
 * only when the surface is not the thread's draw surface already.
 */
class EglWindow(val eglDisplay: EGLDisplay, val eglSurface: EGLSurface) {
    private val eglContext: EGLContext = EGL14.eglGetCurrentContext()

    fun makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed: 0x${Integer.toHexString(EGL14.eglGetError())}")
        }
    }

    fun activate() {
        if (EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW) != eglSurface) makeCurrent()
    }
}
