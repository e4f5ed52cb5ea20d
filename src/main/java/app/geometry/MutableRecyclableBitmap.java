/*
 * Writable bitmap-holder contract that adds swapping the bitmap, a recycled flag and conversion to
 * a BitmapSource view.
 */
package app.geometry;

import android.graphics.Bitmap;

public interface MutableRecyclableBitmap {
    void recycle();
    int getByteCount();
    void setBitmap(Bitmap bitmap);
    boolean isRecycled();
    BitmapSource asSource();
    void markRecycled();
}
