/*
 * Main-thread step that asks the context to run ObviLixToolPanelCalls' detachCall on the panel
 * through callDelayed with 30. dispatchPanelUpdates queues it for TOOL_STACK_CHANGED.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ObviLixToolStackTask extends ThreadUtils.MainThreadRunnable {
    private final ActionContext             ctx;
    private final ObviLixOptionToolPanel panel;

    public ObviLixToolStackTask(
            ActionContext ctx,
            ObviLixOptionToolPanel panel
    ) {
        this.ctx = ctx;
        this.panel = panel;
    }

    @Override
    public void run() {
        ctx.callDelayed(30, panel, ObviLixToolPanelCalls.getDetachCall());
    }
}
