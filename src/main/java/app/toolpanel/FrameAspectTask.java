/*
 * Deferred main-thread step that reads the current TransformSettings from the context only when it
 * runs and passes it to FrameToolPanel.onAspectChanged. FrameToolPanelCalls.dispatchFrameUpdates
 * creates it when an ASPECT event is present.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameAspectTask extends ThreadUtils.MainThreadRunnable {
    private final FrameToolPanel panel;
    private final ActionContext  ctx;

    public FrameAspectTask(
            FrameToolPanel panel,
            ActionContext ctx
    ) {
        this.panel = panel;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        panel.onAspectChanged(ctx.getStateModel(TransformSettings.class));
    }
};
