/*
 * Write side of a viewport that sets zoom, bounds and flags, with asReadOnly returning the
 * matching Viewport view.
 */
package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

public interface MutableViewport {
    void setZoom(float zoom);
    Viewport asReadOnly();
    void setAnimating(boolean animating);
    void setBounds(RectF bounds);
    void setBoundsFrom(Rect bounds);
    void setCentered(boolean centered);
}
