/*
 * Holds one viewport's bounds, zoom and flags and serves as both its Viewport and its
 * MutableViewport view, since asReadOnly returns itself. The effective scale is zoom times a fixed
 * baseScale. copy folds the current scale into the new state's baseScale and resets its zoom to 1,
 * so zooming the copy is relative to the scale at copy time. The bitmap holder is created lazily
 * by getHolder.
 */
package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

public class ViewportState implements MutableViewport, Viewport {
    public MutableRecyclableBitmap holder;
    public RectF bounds = new RectF();
    public float zoom;
    public boolean centered;
    public boolean animating = false;
    public final float baseScale;

    public ViewportState(boolean isCentered) {
        baseScale = 1;
        zoom = 1;
        centered = isCentered;
    }

    // The copy starts at the original's effective scale with its own zoom reset.
    public ViewportState(ViewportState original) {
        baseScale = original.getScale();
        zoom = 1;
        centered = original.centered;
    }

    @Override
    public MutableViewport copy() {
        // Bounds pass through getRoundedBounds, so the copy gets whole-number edges (left 10.6
        // becomes 11). The holder is not carried over, so the copy builds its own on its first
        // getHolder call.
        final MutableViewport temp = new ViewportState(this);
        temp.setAnimating(animating);
        temp.setCentered(isCentered());
        temp.setBoundsFrom(getRoundedBounds());
        return temp;
    }

    @Override
    public Rect getRoundedBounds() {
        final Rect temp = RectUtils.obtain();
        bounds.round(temp);
        return temp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewportState state = (ViewportState) o;

        // animating takes no part in equals or hashCode, so two states differing only in animating
        // compare equal.
        if (Float.compare(state.baseScale, baseScale) != 0) return false;
        if (Float.compare(state.zoom, zoom) != 0) return false;
        if (centered != state.centered) return false;
        if (bounds != null ? !bounds.equals(state.bounds) : state.bounds != null) return false;
        return holder != null ? holder.equals(state.holder) : state.holder == null;
    }

    @Override
    public int hashCode() {
        // -0.0f also equals +0.0f under !=, so both zeros hash as 0 even though Float.compare in
        // equals tells them apart.
        int result = (baseScale != +0.0f ? Float.floatToIntBits(baseScale) : 0);
        result = 31 * result + (bounds != null ? bounds.hashCode() : 0);
        result = 31 * result + (zoom != +0.0f ? Float.floatToIntBits(zoom) : 0);
        result = 31 * result + (centered ? 1 : 0);
        result = 31 * result + (holder != null ? holder.hashCode() : 0);
        return result;
    }

    @Override
    public MutableRecyclableBitmap getHolder() {
        if (holder == null) {
            holder = new RecyclableBitmap();
        }
        return holder;
    }

    @Override
    public boolean isCentered() {
        return centered;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public float getScale() {
        // Example: a copy made at scale 2 has baseScale 2, and zoom 1.5 on it gives 3.
        return zoom * baseScale;
    }

    @Override
    public RectF getBounds() {
        // Returns a fresh RectF, so edits to it never move this viewport; setBounds, by contrast,
        // stores the caller's own RectF.
        return new RectF(bounds);
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public Viewport asReadOnly() {
        return this;
    }

    @Override
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    @Override
    public void setBoundsFrom(Rect bounds) {
        this.bounds = new RectF(bounds);
    }

    @Override
    public void setCentered(boolean centered) {
        this.centered = centered;
    }
}
