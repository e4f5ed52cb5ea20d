package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread replay for history events. It reads HistoryState when run and calls onHistoryChanged only, never updateSlider.
 */
public class FrameHistoryTask extends ThreadUtils.MainThreadRunnable {
    private final FrameOptionToolPanel panel;
    private final ActionContext        ctx;

    public FrameHistoryTask(
            FrameOptionToolPanel panel,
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
