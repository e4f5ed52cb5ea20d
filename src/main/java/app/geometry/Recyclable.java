/*
 * Defines how pooled objects come and go: recycle() gives an instance back, the pool calls reset()
 * before handing it out again, and onReleased() runs after the pool has taken it back.
 */
package app.geometry;

import androidx.annotation.Nullable;

/**
 * An object that lives in an {@link ObjectPool}: recycle() hands it back, and the pool calls
 * reset() before it is handed out again.
 */
public interface Recyclable {

    /** Hands this instance back to its pool. */
    void recycle();

    /** Restores the state of a new instance; called when the pool hands this instance out again. */
    void reset();

    /** Called after the pool has taken this instance back. */
    default void onReleased() {
    }

    /** Links this instance to the recyclable it belongs to. */
    default void setLinkedRecyclable(@Nullable Recyclable parent) {
    }

    /**
     * The default keeps no link, so this returns null even after setLinkedRecyclable() was called.
     */
    @Nullable
    default Recyclable getLinkedRecyclable() {
        return null;
    }
}
