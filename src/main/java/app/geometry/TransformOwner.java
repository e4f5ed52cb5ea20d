/*
 * Links a transformation to the one that owns it; a null owner means it stands alone.
 */
package app.geometry;

import androidx.annotation.Nullable;

/** A transformation that can belong to another one. */
public interface TransformOwner {

    @Nullable
    TransformOwner getOwner();

    void setOwner(@Nullable TransformOwner owner);
}
