/*
 * Sets up an EGL display and a recordable RGBA8888 ES2 window surface on the given Surface, so GL
 * drawing goes to whatever consumes that Surface. The constructor does all of the setup and throws
 * RuntimeException if any step fails. After that, callers make the surface current, draw, stamp a
 * presentation time and swap. EGL errors are checked right after calls by reading eglGetError.
 * release tears down the surface and display and resets the handles to their EGL "no" values.
 */
package app.audio

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.opengl.GLES20
import android.view.Surface
import gl.quad.EglWindow

class EglCore(var surface: Surface) {
	var eglDisplay = EGL14.EGL_NO_DISPLAY
	var eglContext = EGL14.EGL_NO_CONTEXT
	var eglSurface = EGL14.EGL_NO_SURFACE
	var eglEnv: EglWindow

	init {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
		if (eglDisplay === EGL14.EGL_NO_DISPLAY) {
			throw RuntimeException("unable to get EGL14 display")
		}
		// eglInitialize writes the major version into index 0 and the minor version into index 1.
		val version = IntArray(2)
		checkEglCall(EGL14.eglInitialize(eglDisplay, version, 0, version, 1), "unable to initialize EGL14")
		val attribList = intArrayOf(
			EGL14.EGL_RED_SIZE, 8,
			EGL14.EGL_GREEN_SIZE, 8,
			EGL14.EGL_BLUE_SIZE, 8,
			EGL14.EGL_ALPHA_SIZE, 8,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL_RECORDABLE_ANDROID, 1,
			EGL14.EGL_NONE
		)

		val configs = arrayOfNulls<EGLConfig>(1)
		val numConfigs = IntArray(1)
		// Only one slot is offered, so the first matching config is the one used.
		if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.size, numConfigs, 0)) {
            throw RuntimeException("unable to find RGB888+recordable ES2 EGL config");
		}
        val config = configs[0]
		checkEglError("eglCreateContext RGB888+recordable ES2")
		// No context is created here; the field holds whatever context is current on the calling
		// thread.
		eglContext = EGL14.eglGetCurrentContext()
		val surfaceAttribs = intArrayOf(EGL14.EGL_NONE)
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, surface, surfaceAttribs, 0)
		if (eglSurface == null) {
			throw RuntimeException("surface was null")
		}
		eglEnv = EglWindow(eglDisplay, eglSurface)
	}


	fun makeCurrent() {
		eglEnv.makeCurrent()
	}

	fun flush() {
		GLES20.glFinish()
		eglEnv.activate()
		// A swap interval of 0 lets buffer swaps go ahead without waiting for display refresh.
		EGL14.eglSwapInterval(eglDisplay, 0)
	}

	fun setPresentationTime(time: Long) {
		EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, time)
		checkEglError("eglPresentationTimeANDROID")
	}

	fun swapBuffers(): Boolean {
		GLES20.glFinish()
		val result = EGL14.eglSwapBuffers(eglDisplay, eglSurface)
		checkEglError("eglSwapBuffers")
		return result
	}

	fun release() {
		// Because the handles are reset below, a second call skips the EGL teardown.
		if (eglDisplay !== EGL14.EGL_NO_DISPLAY) {
			EGL14.eglDestroySurface(eglDisplay, eglSurface)
			EGL14.eglTerminate(eglDisplay)
		}
		surface.release()
		eglDisplay = EGL14.EGL_NO_DISPLAY
		eglContext = EGL14.EGL_NO_CONTEXT
		eglSurface = EGL14.EGL_NO_SURFACE
	}

	private fun checkEglCall(status: Boolean, message: String) {
		if (!status) {
			throw RuntimeException(message)
		}
	}

	private fun checkEglError(msg: String) {
		val error = EGL14.eglGetError()
		if (error != EGL14.EGL_SUCCESS) {
			throw RuntimeException("$msg: EGL error: 0x${Integer.toHexString(error)}")
		}
	}

	companion object {
		/**
		 * Attribute key for the Android recordable extension, added to the config attribute list
		 * in init.
		 */
		const val EGL_RECORDABLE_ANDROID = 0x3142
	}
}
