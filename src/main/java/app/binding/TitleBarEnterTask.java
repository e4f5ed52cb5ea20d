package app.binding;

import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Delays the title bar's h call until ThreadUtils runs this task.
 */
public class TitleBarEnterTask extends ThreadUtils.MainThreadRunnable {

    private final ImgLyTitleBar bar;

    public TitleBarEnterTask(ImgLyTitleBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.onEnterTool();
    }
}
