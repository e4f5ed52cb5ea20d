package app.binding;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Keeps the context instead of the ProgressState, so the state is looked up only when run
 * executes, not when the task is built.
 */
public class EditorLoadingTask extends ThreadUtils.MainThreadRunnable {

    private final ActionContext context;
    private final EditorRootView view;

    public EditorLoadingTask(EditorRootView view, ActionContext context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        view.onLoadingStateChanged(context.getStateModel(ProgressState.class));
    }
}
