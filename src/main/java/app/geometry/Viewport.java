/*
 * Read-only view of a viewport's scale, bounds, flags and bitmap holder; copy yields a
 * MutableViewport.
 */
package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

public interface Viewport {
    boolean isCentered();
    boolean isAnimating();
    MutableViewport copy();
    float getScale();
    Rect getRoundedBounds();
    RectF getBounds();
    MutableRecyclableBitmap getHolder();
}
