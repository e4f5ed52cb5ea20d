/*
 * Main-thread task that calls a text panel's onLayerListChanged, posted when a context carries a
 * layer list or selected layer event.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextOptionLayerListTask extends ThreadUtils.MainThreadRunnable {
    public final TextOptionToolPanel panel;

    public TextOptionLayerListTask(TextOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.onLayerListChanged();
    }
}
