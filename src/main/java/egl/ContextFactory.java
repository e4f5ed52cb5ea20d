package egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An interface used to create and destroy EGL contexts.
 */
public interface ContextFactory {
    /**
     * Creates the context that EglHelper makes current on its offscreen surface.
     */
    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);
    /**
     * Receives the context that createContext returned for this display.
     */
    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
