/*
 * Base RelativeLayout for editor views that resolves a StateHandler and the display density at
 * construction, then ties registration with that handler to window attach and detach. Outside edit
 * mode the handler comes from the view context, and a failed lookup is rethrown as a
 * RuntimeException from the constructor.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import app.state2.StateHandlerProvider;

/**
 * Relative layout base that resolves its StateHandler during construction, registers itself with
 * it on attach and unregisters on detach.
 */
public abstract class ImgLyUIRelativeContainer extends RelativeLayout implements StateHandlerProvider {

    /**
     * Starts null so that the first getStateHandler call, made from the constructor, performs the
     * lookup.
     */
    public StateHandler stateHandler = null;
    public float density;

    public ImgLyUIRelativeContainer(final Context context) {
        this(context, null);
    }

    public ImgLyUIRelativeContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyUIRelativeContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // After this line the field is non-null, because a failed lookup throws instead of
        // returning.
        stateHandler = getStateHandler();
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public StateHandler getStateHandler() {
        // Lazy lookup runs only while the field is null; later calls return the same handler.
        if (stateHandler == null) {
            try {
                if (isInEditMode()) {
                    // In the layout editor a new handler is built from the context instead of
                    // searching the view context.
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.findInViewContext(getContext());
                }
            } catch (StateHandler.StateHandlerNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return stateHandler;
    }

    /**
     * Empty hook for subclasses; it receives the handler before registration happens.
     */
    public void onStateAttached(StateHandler stateHandler) {
    }

    public void onStateDetached(StateHandler stateHandler) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onStateAttached runs before register(this). On detach, unregister(this) runs before
        // onStateDetached, so neither hook sees this view registered.
        onStateAttached(stateHandler);
        stateHandler.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super.onDetachedFromWindow, and onStateDetached follows it.
        stateHandler.unregister(this);
        onStateDetached(stateHandler);
    }
}
