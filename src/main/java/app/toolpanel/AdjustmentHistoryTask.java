/*
 * Carries an adjustment panel and an event context onto the main thread, then passes the context's
 * HistoryState to the panel's onHistoryChanged.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentHistoryTask extends ThreadUtils.MainThreadRunnable {
    public final AdjustmentToolPanel panel;
    public final ActionContext context;

    public AdjustmentHistoryTask(AdjustmentToolPanel panel, ActionContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void run() {
        // The state model is looked up when the task runs, not when it is posted, so the panel
        // sees whatever the context holds at that moment.
        this.panel.onHistoryChanged(this.context.getStateModel(HistoryState.class));
    }
}
