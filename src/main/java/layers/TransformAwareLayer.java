package layers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

import events.SourceAnnotation;

import app.layout.TouchGesture;

import app.geometry.TransformMatrix;

import androidx.annotation.MainThread;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.LayerBase;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import app.sdkcore.SdkContext;

public abstract class TransformAwareLayer extends LayerBase {
    public TransformMatrix worldTransform = TransformMatrix.obtainPermanent();
    public Rect viewRect = new Rect();

    /**
     * Create the TransformAware Layer
     *
     * @param stateHandler The StateHandler of the current UI
     */
    public TransformAwareLayer(StateHandler stateHandler) {
        super(stateHandler);

        // onDrawUI is abstract, so every subclass draws UI, and the flag is set once here for all
        // of them.
        setWillDrawUi(true);
    }

    /**
     * Called every time when the World has changed.
     *
     * @param showState The current ShowState
     */
    @SourceAnnotation("EditorShowState.TRANSFORMATION")
    public void onTransformChanged(EditorShowState showState) {
        TransformMatrix canvasProperty = showState.getCanvasMatrix();
        // The matrix is copied into the permanent worldTransform before the canvas matrix is
        // recycled, so set must come before releaseToPool.
        worldTransform.set(canvasProperty);
        canvasProperty.releaseToPool();
        // The redraw is only posted, so it happens later rather than inside this call.
        postInvalidateUi();
    }

    @Override
    public abstract void onDrawUI(Canvas canvas);

    /**
     * @return The Application resources.
     */
    public Resources getResources() {
        return SdkContext.getResources();
    }

    @Override
    public void onActivated() {
        super.onActivated();
        // Activation and deactivation both just post a redraw after the base handling.
        refreshLayer();
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        refreshLayer();
    }

    @AnyThread
    public void refreshLayer() {
        postInvalidateUi();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // viewRect always starts at the origin. For example, a width of 1080 and height of 1920
        // give (0, 0, 1080, 1920).
        viewRect.set(0, 0, width, height);
    }

    /**
     * Touch input is ignored by default, and subclasses override this to react.
     */
    @Override
    @MainThread
    public void onMotionEvent(@NonNull TouchGesture motionEvent) {
    }

    /**
     * @return true if you can select the layer
     */
    @Override
    public boolean isSelectable() {
        return true;
    }
}
