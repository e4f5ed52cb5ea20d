/*
 * Declares callbacks for surface creation with its config, resize and destruction.
 */
package egl;

import javax.microedition.khronos.egl.EGLConfig;

public interface EglSurfaceListener {
    void onSurfaceCreated(EGLConfig config);
    void onSurfaceResized(int width, int height);
    void onSurfaceDestroyed();
}
