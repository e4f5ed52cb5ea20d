/*
 * Main-thread task that reads HistoryState from its stored context when it runs and passes it to a
 * text panel's onHistoryChanged; posted by TextOptionCallbacks.initCall for undo, redo or
 * history-created events.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextOptionHistoryTask extends ThreadUtils.MainThreadRunnable {
    public final TextOptionToolPanel panel;
    public final ActionContext context;

    public TextOptionHistoryTask(TextOptionToolPanel panel, ActionContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void run() {
        panel.onHistoryChanged(this.context.getStateModel(HistoryState.class));
    }
}
