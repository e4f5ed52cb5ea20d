/*
 * Contract for a layer drawn over an image, with attach, detach and activation hooks, touch
 * handling and size updates; touch and image-rect calls are marked for the main thread.
 */
package layers;

import android.graphics.Rect;

import app.layout.TouchGesture;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public interface ImageLayer {
    @MainThread
    boolean doRespondOnClick(@NonNull TouchGesture motion);

    boolean isRelativeToCrop();

    boolean isSelectable();

    void onActivated();

    boolean onAttached();

    void onDeactivated();

    boolean onDetached();

    @MainThread
    void onMotionEvent(@NonNull TouchGesture motion);

    void onSizeChanged(int w, int h);

    @MainThread
    void setImageRect(@NonNull Rect rect);
}
