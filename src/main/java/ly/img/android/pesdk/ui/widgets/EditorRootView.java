/*
 * Root layout of the editor that blocks touch input while an export or a load is in progress. It
 * registers with the StateHandler found in its context when attached and unregisters when
 * detached, so its progress callbacks only run while it is in a window. Each callback sets the
 * enabled flag. When disabled, the view intercepts and consumes every touch, so no child receives
 * input.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import events.SourceAnnotation;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class EditorRootView extends RelativeLayout {
    public EditorRootView(Context context) {
        this(context, null, 0);
    }

    public EditorRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setEnabled(true);
    }

    public EditorRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // Registers the @MainThread methods below. If no state handler is found, the error is
            // printed and otherwise ignored.
            StateHandler.findInViewContext(getContext()).register(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            // Unregisters before super.onDetachedFromWindow. A missing handler is printed, as in
            // onAttachedToWindow.
            StateHandler.findInViewContext(getContext()).unregister(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @MainThread
    @SourceAnnotation({"ProgressState.EXPORT_START", "ProgressState.EXPORT_FINISH"})
    public void onExportStateChanged(ProgressState progressState) {
        // Export and loading each set the flag on their own, so whichever event arrives last
        // decides whether touches pass.
        setEnabled(!progressState.isExporting());
    }

    @MainThread
    @SourceAnnotation({"ProgressState.LOADING_START", "ProgressState.LOADING_FINISH"})
    public void onLoadingStateChanged(ProgressState progressState) {
        setEnabled(!progressState.isLoading());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When enabled, this returns the layout's own onTouchEvent result as the intercept
        // decision. When disabled, it returns true, taking the whole gesture away from the
        // children.
        if (isEnabled()) {
            return super.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }

        // Returning true while disabled consumes the event, so nothing behind the root receives
        // it.
        return true;
    }
}
