package geometry;

import androidx.annotation.Nullable;

/** A rect that can belong to another one. */
public interface RectOwner {

    @Nullable
    RectOwner getOwner();

    void setOwner(@Nullable RectOwner owner);
}
