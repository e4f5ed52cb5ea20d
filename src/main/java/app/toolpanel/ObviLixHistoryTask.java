/*
 * Main-thread step that reads HistoryState from the context when it runs and passes it to
 * ObviLixOptionToolPanel.onHistoryChanged. ObviLixToolPanelCalls.dispatchPanelUpdates queues it
 * for UNDO, REDO or HISTORY_CREATED.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ObviLixHistoryTask extends ThreadUtils.MainThreadRunnable {
    private final ObviLixOptionToolPanel panel;
    private final ActionContext             ctx;

    public ObviLixHistoryTask(
            ObviLixOptionToolPanel panel,
            ActionContext ctx
    ) {
        this.panel = panel;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        panel.onHistoryChanged(ctx.getStateModel(HistoryState.class));
    }
}
