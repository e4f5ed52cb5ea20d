package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GL device's GL10 binding of an EGL context on a JVM without a GPU (the
 * Robolectric host): a plain handle, since the code draws through GLES20. On a device the
 * platform's own class is used. See {@link EGLImpl}.
 */
public class GLImpl implements GL {
}
