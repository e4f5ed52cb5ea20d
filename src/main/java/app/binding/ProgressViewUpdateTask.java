package app.binding;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Keeps the context and reads ProgressState in run, so updateProgressText sees the state present when
 * the task runs, not when it was created.
 */
public class ProgressViewUpdateTask extends ThreadUtils.MainThreadRunnable {

    private final ProgressView view;
    private final ActionContext context;

    public ProgressViewUpdateTask(final ProgressView view, final ActionContext context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        view.updateProgressText(context.getStateModel(ProgressState.class));
    }
}
