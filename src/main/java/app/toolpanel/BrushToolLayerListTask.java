/*
 * Main-thread task that calls a brush panel's onLayerListChanged, posted when a context holds a
 * layer list or selected layer event.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class BrushToolLayerListTask extends ThreadUtils.MainThreadRunnable {
    public final BrushToolPanel panel;

    public BrushToolLayerListTask(BrushToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.onLayerListChanged();
    }
}
