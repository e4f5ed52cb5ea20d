/*
 * Three maps link the pieces. A weak map leads from each input surface to its codec, another from
 * each EGL window handle to the surface under it, and a third from that handle to its last
 * presentation time. The codec must create its input surface before EGL wraps it, or swaps on that
 * window reach no encoder.
 */
package gldevice;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's video encoder input under Robolectric, whose MediaCodec has no input
 * surface and whose EGL14 has no windows: a frame swapped on an EGL window surface over an
 * encoder's input surface reaches that encoder. {@link Codec} gives a MediaCodec its input surface
 * and ends that input on signalEndOfInputStream; {@link Egl} keeps the surface behind each EGL
 * window surface, and eglSwapBuffers on one over an encoder's input queues the frame (the pixels
 * of the viewport read with glReadPixels: nothing is drawn under the GL device stand-in) at the
 * time that eglPresentationTimeANDROID ({@link EglExt}) set. Registered in
 * src/test/resources/robolectric.properties.
 */
public final class EncoderSurface {
    private static final long FRAME_TIMEOUT_US = 1_000_000L;
    private static final Map<Surface, MediaCodec> encoders = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Long, Surface> windows = new ConcurrentHashMap<>();
    private static final Map<Long, Long> times = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(0x1000);

    private EncoderSurface() {
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            encoders.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            int index = codec.dequeueInputBuffer(FRAME_TIMEOUT_US);
            if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            long handle = handles.incrementAndGet();
            if (window instanceof Surface) windows.put(handle, (Surface) window);
            return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            windows.remove(surface.getNativeHandle());
            times.remove(surface.getNativeHandle());
            return true;
        }

        /** A frame swapped over an encoder's input is queued into it; a full encoder drops it after a second. */
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            Surface window = windows.get(surface.getNativeHandle());
            MediaCodec encoder = window == null ? null : encoders.get(window);
            if (encoder == null) return true;
            int index = encoder.dequeueInputBuffer(FRAME_TIMEOUT_US);
            if (index < 0) return false;
            ByteBuffer frame = encoder.getInputBuffer(index);
            int[] viewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            int size = Math.min(frame.capacity(), viewport[2] * viewport[3] * 4);
            frame.clear();
            frame.limit(size);
            GLES20.glReadPixels(viewport[0], viewport[1], viewport[2], viewport[3], GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
            Long time = times.get(surface.getNativeHandle());
            // The presentation time is held in nanoseconds and queued in microseconds, so
            // 33_333_333 becomes 33_333; a surface with no eglPresentationTimeANDROID call queues
            // its frames at 0.
            encoder.queueInputBuffer(index, 0, size, time == null ? 0 : time / 1000, 0);
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long time) {
            times.put(surface.getNativeHandle(), time);
            return true;
        }
    }
}
