/*
 * Main-thread task that makes a brush panel refresh its color options; posted when a context
 * carries BrushSettings.COLOR.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class BrushToolColorTask extends ThreadUtils.MainThreadRunnable {
    public final BrushToolPanel panel;

    public BrushToolColorTask(BrushToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.updateColorOptions();
    }
}
