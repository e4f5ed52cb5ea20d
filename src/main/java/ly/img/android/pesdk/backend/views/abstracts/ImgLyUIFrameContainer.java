package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import app.state2.StateHandlerProvider;

/**
 * Frame layout base that resolves its StateHandler during construction, registers itself with it
 * on attach and unregisters on detach.
 */
public abstract class ImgLyUIFrameContainer extends FrameLayout implements StateHandlerProvider {

    public float density = 1f;
    public StateHandler stateHandler;
    public EditorShowState showState;

    public ImgLyUIFrameContainer(final Context context) {
        this(context, null);
    }

    public ImgLyUIFrameContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyUIFrameContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handler must be resolved before showState. If the lookup failed, the getStateModel call below
        // throws a NullPointerException.
        stateHandler = getStateHandler();
        density = getResources().getDisplayMetrics().density;
        showState = stateHandler.getStateModel(EditorShowState.class);
    }

    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            // In the layout editor no handler can be looked up from the context, so a standalone
            // one is created.
            if (isInEditMode()) {
                stateHandler = new StateHandler(getContext());
            } else {
                try {
                    stateHandler = StateHandler.findInViewContext(getContext());
                } catch (StateHandler.StateHandlerNotFoundException e) {
                    // A failed lookup is only logged and leaves stateHandler null, so the next
                    // call tries the lookup again.
                    e.printStackTrace();
                }
            }
        }
        return stateHandler;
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
        // The hook runs before register(this). On detach the order is reversed, so neither hook
        // sees this view registered.
        onStateAttached(stateHandler);
        stateHandler.register(this);
    }

    @CallSuper
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stateHandler.unregister(this);
        onStateDetached(stateHandler);
    }
}
