/*
 * Main-thread task that asks an adjustment panel to refresh its seek mode; the revert branch of
 * AdjustmentToolCallbacks.initCall posts it.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentRevertTask extends ThreadUtils.MainThreadRunnable {
    public final AdjustmentToolPanel panel;

    public AdjustmentRevertTask(AdjustmentToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.updateSeekMode();
    }
}
