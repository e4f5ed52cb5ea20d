/*
 * Every path into the pool ends in recycle, which ignores a rect already held and drops rects once
 * 1000 are pooled. create, emptyRect and copy all build on obtain, and only newRect allocates
 * outside the pool.
 */
package app.geometry;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

/** A pool of android.graphics.Rect instances: obtain one, and recycle it when done. */
public final class RectUtils {

    private static final int CAPACITY = 1000;
    /**
     * Access is guarded by locking this deque, and push and poll make it last in, first out.
     */
    private static final ArrayDeque<Rect> FREE = new ArrayDeque<>();

    private RectUtils() {
    }

    /** An empty rect from the pool. */
    @NonNull
    public static Rect obtain() {
        Rect rect;
        synchronized (FREE) {
            rect = FREE.poll();
        }
        if (rect == null) {
            return new Rect();
        }
        // A reused rect comes back as 0,0,0,0, like a new one.
        rect.setEmpty();
        return rect;
    }

    @NonNull
    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    @NonNull
    public static Rect create(int left, int top, int right, int bottom) {
        return obtain(left, top, right, bottom);
    }

    @NonNull
    public static Rect emptyRect() {
        return obtain();
    }

    @NonNull
    public static Rect copy(@NonNull Rect source) {
        Rect rect = obtain();
        rect.set(source);
        return rect;
    }

    /** A rect outside the pool, for fields that are kept. */
    @NonNull
    public static Rect newRect(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    /** Hands rect back to the pool; it must not be used afterwards. */
    public static void recycle(@NonNull Rect rect) {
        synchronized (FREE) {
            // Identity scan, so a rect recycled twice is stored once; it costs up to 1000
            // comparisons.
            for (Rect pooled : FREE) {
                if (pooled == rect) {
                    return;
                }
            }
            // Past capacity the rect is simply not kept.
            if (FREE.size() < CAPACITY) {
                FREE.push(rect);
            }
        }
    }

    public static void release(@NonNull Rect rect) {
        recycle(rect);
    }

    public static void recycleRect(@NonNull Rect rect) {
        recycle(rect);
    }

    public static void recycleMultiRect(@NonNull Recyclable rect) {
        // Delegates to the Recyclable's own recycle and does not touch this pool.
        rect.recycle();
    }
}
