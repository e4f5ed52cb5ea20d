package app.binding;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Keeps the context and reads ProgressState in run, so updateVisibility sees the state present when
 * the task runs, not when it was created.
 */
public class ProgressViewStateTask extends ThreadUtils.MainThreadRunnable {
    private final ActionContext context;
    private final ProgressView view;

    public ProgressViewStateTask(final ProgressView view, final ActionContext context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        view.updateVisibility(context.getStateModel(ProgressState.class));
    }
}
