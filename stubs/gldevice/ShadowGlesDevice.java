/*
 * Textures, framebuffers, buffers, shaders and programs all draw from one counter that starts at
 * 1, so names never repeat across kinds and 0 is never handed out. Each thread starts with a zero
 * viewport and framebuffer 0 bound until it sets its own.
 */
package gldevice;

import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GL device behind GLES20 under Robolectric, which has no GPU (EGL is stood in
 * for by com.google.android.gles_jni.EGLImpl): names are handed
 * out, shaders compile and programs link, framebuffers are complete, and the state that the code
 * reads back (bound framebuffer, viewport, texture size limit) is kept per thread as a device keeps
 * it per context. Nothing is drawn; every other call does nothing. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGlesDevice {
    /** The largest texture side this device reports. */
    public static final int MAX_TEXTURE_SIZE = 4096;

    private static final AtomicInteger names = new AtomicInteger(1);
    private static final ThreadLocal<int[]> viewport = ThreadLocal.withInitial(() -> new int[4]);
    private static final ThreadLocal<int[]> frameBuffer = ThreadLocal.withInitial(() -> new int[1]);

    private static void generate(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = names.getAndIncrement();
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        generate(n, textures, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        generate(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(n, buffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return names.getAndIncrement();
    }

    @Implementation
    protected static int glCreateProgram() {
        return names.getAndIncrement();
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        if (pname == GLES20.GL_COMPILE_STATUS) params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        if (pname == GLES20.GL_LINK_STATUS) params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        frameBuffer.get()[0] = framebuffer;
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        int[] box = viewport.get();
        box[0] = x;
        box[1] = y;
        box[2] = width;
        box[3] = height;
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        switch (pname) {
            case GLES20.GL_MAX_TEXTURE_SIZE:
            case GLES20.GL_MAX_RENDERBUFFER_SIZE:
                params[offset] = MAX_TEXTURE_SIZE;
                break;
            case GLES20.GL_MAX_VIEWPORT_DIMS:
                params[offset] = MAX_TEXTURE_SIZE;
                params[offset + 1] = MAX_TEXTURE_SIZE;
                break;
            case GLES20.GL_FRAMEBUFFER_BINDING:
                params[offset] = frameBuffer.get()[0];
                break;
            case GLES20.GL_VIEWPORT:
                System.arraycopy(viewport.get(), 0, params, offset, 4);
                break;
            default:
                // Any other query reads 0, where a GPU reports its real value.
                params[offset] = 0;
        }
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
