/*
 * Narrow holder view that recycles, sizes and returns one held bitmap.
 */
package app.geometry;

import android.graphics.Bitmap;

public interface BitmapSource {
    void recycle();
    int getByteCount();
    Bitmap getBitmap();
}
