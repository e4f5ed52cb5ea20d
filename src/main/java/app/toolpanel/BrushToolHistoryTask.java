/*
 * Main-thread task that hands the HistoryState of its stored context to a brush panel's
 * onHistoryChanged; it is posted once for any mix of undo, redo and history-created events.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class BrushToolHistoryTask extends ThreadUtils.MainThreadRunnable {
    public final BrushToolPanel panel;
    public final ActionContext context;

    public BrushToolHistoryTask(BrushToolPanel panel, ActionContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void run() {
        this.panel.onHistoryChanged(this.context.getStateModel(HistoryState.class));
    }
}
