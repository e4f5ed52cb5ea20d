/*
 * Queued once by VideoTrimToolPanelCalls.dispatchTrimUpdates, even when both start and stop events
 * are present. It holds only the panel.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread replay of VIDEO_START and VIDEO_STOP, calling updatePlayButtonState.
 */
public class VideoTrimRangeTask extends ThreadUtils.MainThreadRunnable {
    private final VideoTrimToolPanel panel;

    public VideoTrimRangeTask(VideoTrimToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updatePlayButtonState();
    }
}
