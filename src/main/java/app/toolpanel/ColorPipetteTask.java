/*
 * Main-thread task that tells a color option panel to apply the pipette color;
 * ColorPipetteCallbacks.initCall posts it.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ColorPipetteTask extends ThreadUtils.MainThreadRunnable {
    public final ColorOptionToolPanel panel;

    public ColorPipetteTask(ColorOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.setPipetteColor();
    }
}
