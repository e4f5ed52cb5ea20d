/*
 * Owner is a single nullable reference to another Owned.
 */
package app.geometry;

import androidx.annotation.Nullable;

/** An object that can belong to another one. */
public interface Owned {

    @Nullable
    Owned getOwner();

    void setOwner(@Nullable Owned owner);
}
