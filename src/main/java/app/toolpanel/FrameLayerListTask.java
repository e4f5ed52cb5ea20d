/*
 * Queued once by FrameOptionToolPanelCalls.dispatchPanelUpdates, even when both layer events are
 * present. It holds only the panel and passes no state model.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread replay of LAYER_LIST and SELECTED_LAYER, calling onLayerListChanged.
 */
public class FrameLayerListTask extends ThreadUtils.MainThreadRunnable {
    private final FrameOptionToolPanel panel;

    public FrameLayerListTask(FrameOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onLayerListChanged();
    }
}
