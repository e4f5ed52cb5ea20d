/*
 * Queued once by ObviLixToolPanelCalls.dispatchPanelUpdates, even when both layer events are
 * present. It holds only the panel and passes no state model.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread replay of LAYER_LIST and SELECTED_LAYER, calling onLayerListChanged.
 */
public class ObviLixLayerListTask extends ThreadUtils.MainThreadRunnable {
    private final ObviLixOptionToolPanel panel;

    public ObviLixLayerListTask(ObviLixOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onLayerListChanged();
    }
}
