/*
 * Creates and tears down an EGL context bound to a window surface backed by a SurfaceTexture.
 * initialize gets the default display, lets the injected ConfigChooser and ContextFactory pick a
 * config and build a context, then makes that context current on the surface. destroy undoes these
 * steps in reverse and clears the fields. The static helpers turn an EGL error code into an
 * exception or a log warning.
 */
package egl;

import android.graphics.SurfaceTexture;
import android.util.Log;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import app.gl2.EglErrors;

import gl.quad.Viewport;

/**
 * An EGL helper class.
 */
public class EglHelper {

    public EGL10 egl;

    public EGLDisplay eglDisplay;

    public EGLContext eglContext;
    public EGLConfig eglConfig;
    /**
     * Recreated in initialize when destroy has cleared it, so the helper can be initialized again.
     */
    public SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    public EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

    public Viewport viewport = new Viewport();
    public ConfigChooser configChooser;
    public ContextFactory contextFactory;

   public EglHelper(ConfigChooser configChooser, ContextFactory contextFactory) {
      this.configChooser = configChooser;
      this.contextFactory = contextFactory;
   }

    /**
     * Initialize EGL for a given configuration spec.
     */
    public void initialize() {

        /*
         * Get to the default display.
         */
        egl = (EGL10) EGLContext.getEGL();
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }

        /*
         * We can now initialize EGL for that display
         */
        int[] version = new int[2];
        if(!egl.eglInitialize(eglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }

        // Choose a config and create a context for it.
        eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        // Not checked here; a null or EGL_NO_CONTEXT result is caught only after eglMakeCurrent
        // below.
        eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);

       /*
        * Create an EGL surface we can render into.
        */
        // Set a default buffer size; failures here are ignored.
        try {
            // Exceptions from either call are discarded so surface creation still proceeds; if
            // detach throws, the buffer size is not set.
            surfaceTexture.detachFromGLContext();
            surfaceTexture.setDefaultBufferSize(100, 100);
        } catch (Exception e) { }

        eglSurface = egl.eglCreateWindowSurface(eglDisplay,
                eglConfig, surfaceTexture, null);

        /*
         * Make the context current on the surface.
         */
        egl.eglMakeCurrent(eglDisplay,
                eglSurface, eglSurface, eglContext);

        // context creation failed
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            // Cleared so that a later destroy skips the ContextFactory; the exception message uses
            // the pending eglGetError code.
            eglContext = null;
            throwEglError("createContext");
        }

        // Matches the 100 by 100 default buffer size set on the texture above.
        viewport.setSize(100, 100);
    }

    /**
     * Releases the surface, the context and the display.
     */
    public void destroy() {
        if (eglDisplay != null) {
            // Unbinding first leaves nothing current when the surface and context are destroyed
            // below.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
        }
        if (eglSurface != null) {
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (eglContext != null) {
            contextFactory.destroyContext(egl, eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            // Terminated last because the surface and context belong to this display; with these
            // fields now null, a repeat call does nothing.
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }

    public final void throwEglError(String function) {
        throwError(function, egl.eglGetError());
    }

    public static void throwError(String function, int error) {
        String message = errorMessage(function, error);
        throw new RuntimeException(message);
    }

    public static void logError(String tag, String function, int error) {
        Log.w(tag, errorMessage(function, error));
    }

    /**
     * For "createContext" the result is "createContext failed: " followed by the text EglErrors
     * gives for the code.
     */
    public static String errorMessage(String function, int error) {
        return function + " failed: " + EglErrors.getErrorString(error);
    }

    /**
     * Valid only while a context exists; after destroy or a failed initialize the field is null
     * and this throws NullPointerException.
     */
    public GL getGL() {
        return eglContext.getGL();
    }

    @NonNull
    public EGLConfig getConfig() {
        return eglConfig;
    }

    public EGLContext getContext() {
        return eglContext;
    }
}
