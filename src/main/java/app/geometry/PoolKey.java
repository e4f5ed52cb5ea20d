package app.geometry;

import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * A scope that instances can be obtained for, with {@link ObjectPool#obtain(PoolKey)}. The scope
 * recycles them together when it is recycled itself.
 */
public interface PoolKey {

    /** Takes item into this scope, so it is recycled along with the scope. */
    void register(@NonNull Recyclable item);

    /** Takes a rect of {@link RectUtils} into this scope, so it is recycled along with the scope. */
    void fill(@NonNull Rect rect);
}
