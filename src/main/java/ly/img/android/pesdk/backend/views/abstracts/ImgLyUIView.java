/*
 * Base View for editor UI that resolves a StateHandler and the display density at construction and
 * registers with the handler while attached to a window. Unlike the container bases, a failed
 * lookup only prints the stack trace and leaves stateHandler null, so the next getStateHandler
 * call tries again. The attached flag and the two state hooks follow window attach and detach.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.CallSuper;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import app.state2.StateHandlerProvider;

/**
 * This is the base view of the ui. Every other View should extend this.
 * So that a stateHandler could be provided and sub views could be be build up easily
 */
public abstract class ImgLyUIView extends View implements StateHandlerProvider {
    /**
     * True from onAttachedToWindow until onDetachedFromWindow.
     */
    public boolean attached = false;
    public StateHandler stateHandler = null;
    public float density;

    public EditorShowState showState;

    public ImgLyUIView(final Context context) {
        this(context, null);
    }

    public ImgLyUIView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyUIView(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ImgLyUIView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        stateHandler = getStateHandler();
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    @Keep
    public final StateHandler getStateHandler() {
        if (stateHandler == null) {
            try {
                if (isInEditMode()) {
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.findInViewContext(getContext());
                }
            } catch (StateHandler.StateHandlerNotFoundException e) {
                // The exception is not rethrown, so the method returns null.
                e.printStackTrace();
            }
        }
        return stateHandler;
    }

    /**
     * Returns the density read once in the constructor, not a fresh value.
     */
    public float getUiDensity() {
        return density;
    }

    @CallSuper
    public void onStateAttached(StateHandler stateHandler) {
    }

    @CallSuper
    public void onStateDetached(StateHandler stateHandler) {
    }

    @CallSuper
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before the hook, so onStateAttached already sees attached as true.
        attached = true;
        onStateAttached(stateHandler);
        // The hook runs before stateHandler.register(this), and on detach the order is reversed.
        stateHandler.register(this);
    }

    @CallSuper
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before unregistering, so onStateDetached sees attached as false.
        attached = false;
        stateHandler.unregister(this);
        onStateDetached(stateHandler);
    }

    @Keep
    public void refreshShowState() {
        showState.invalidateOverlay();
    }

    /**
     * Empty drawing hook; CallSuper requires overrides to call this version.
     */
    @CallSuper
    public void onCanvasDraw(Canvas canvas) {

    }
}
