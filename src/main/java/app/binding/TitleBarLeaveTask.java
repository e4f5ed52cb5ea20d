package app.binding;

import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Delays the title bar's i call until ThreadUtils runs this task.
 */
public class TitleBarLeaveTask extends ThreadUtils.MainThreadRunnable {

    private final ImgLyTitleBar bar;

    public TitleBarLeaveTask(ImgLyTitleBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.onLeaveTool();
    }
}
