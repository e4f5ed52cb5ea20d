/*
 * Main-thread step that calls refresh on a FrameOptionToolPanel; dispatchPanelUpdates queues it
 * when a FRAME_CONFIG event is present.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameConfigTask extends ThreadUtils.MainThreadRunnable {
    private final FrameOptionToolPanel panel;

    public FrameConfigTask(FrameOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refresh();
    }
}
