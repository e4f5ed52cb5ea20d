/*
 * Main-thread task that does not update the panel itself; it hands menuExitCall to callDelayed
 * with the argument 30, which leaves the call to onToolStackChanged to ActionContext.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextOptionToolStackTask extends ThreadUtils.MainThreadRunnable {
    public final ActionContext context;
    public final TextOptionToolPanel panel;

    public TextOptionToolStackTask(ActionContext context, TextOptionToolPanel panel) {
        this.context = context;
        this.panel = panel;
    }

    @Override
    public void run() {
        this.context.callDelayed(30, this.panel, TextOptionCallbacks.getMenuExitCall());
    }
}
