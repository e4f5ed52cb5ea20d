/*
 * Wraps one Bitmap, possibly null, behind both holder interfaces, so asSource returns this same
 * object. The recycled flag is kept apart from the bitmap's own state: recycle frees the bitmap
 * but leaves the flag false, and markRecycled sets the flag without touching the bitmap.
 */
package app.geometry;

import android.graphics.Bitmap;

/**
 * Holds onto a {@link Bitmap} reference, which can be recycled if no longer required
 */
public class RecyclableBitmap implements MutableRecyclableBitmap, BitmapSource {
    public Bitmap bitmap = null;
    public boolean cached = false;
    public boolean recycled = false;

    @Override
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecyclableBitmap that = (RecyclableBitmap) o;

        // Equality and hashCode use only bitmap and cached; recycled is ignored, so a marked
        // holder still equals an unmarked one wrapping the same bitmap.
        if (cached != that.cached) return false;
        return !(bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null);

    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Any new bitmap, even null, clears cached.
        cached = false;
        this.bitmap = bitmap;
    }

    @Override
    public int hashCode() {
        int result = bitmap != null ? bitmap.hashCode() : 0;
        result = 31 * result + (cached ? 1 : 0);
        return result;
    }

    @Override
    public int getByteCount() {
        if (bitmap != null) {
            return bitmap.getByteCount();
        }
        return 0;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public BitmapSource asSource() {
        return this;
    }

    @Override
    public void markRecycled() {
        recycled = true;
    }
}
