package layers;

import android.graphics.Rect;

import app.layout.TouchGesture;

import support.Dispatch;
import support.NonNull;

public interface ImageLayer {
    @Dispatch
    boolean doRespondOnClick(@NonNull TouchGesture motion);

    boolean isRelativeToCrop();

    boolean isSelectable();

    void onActivated();

    boolean onAttached();

    void onDeactivated();

    boolean onDetached();

    @Dispatch
    void onMotionEvent(@NonNull TouchGesture motion);

    void onSizeChanged(int w, int h);

    @Dispatch
    void setImageRect(@NonNull Rect rect);
}
