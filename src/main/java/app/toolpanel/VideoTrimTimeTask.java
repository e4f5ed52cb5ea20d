package app.toolpanel;

import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread replay of the trim-time and presentation-time events, calling updateTimeLabels.
 */
public class VideoTrimTimeTask extends ThreadUtils.MainThreadRunnable {
    private final VideoTrimToolPanel panel;

    public VideoTrimTimeTask(VideoTrimToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateTimeLabels();
    }
}
