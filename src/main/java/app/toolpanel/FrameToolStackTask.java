/*
 * Main-thread step that asks the context to run FrameOptionToolPanelCalls' attachCall on the panel
 * through callDelayed with 30. dispatchPanelUpdates queues it for TOOL_STACK_CHANGED.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameToolStackTask extends ThreadUtils.MainThreadRunnable {
    private final ActionContext        ctx;
    private final FrameOptionToolPanel panel;

    public FrameToolStackTask(
            ActionContext ctx,
            FrameOptionToolPanel panel
    ) {
        this.ctx = ctx;
        this.panel = panel;
    }

    @Override
    public void run() {
        ctx.callDelayed(30, panel, FrameOptionToolPanelCalls.getAttachCall());
    }
}
