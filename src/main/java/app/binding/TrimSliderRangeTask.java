package app.binding;

import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Delays the slider's onVideoListChanged call until ThreadUtils runs this task.
 */
public class TrimSliderRangeTask extends ThreadUtils.MainThreadRunnable {
    private final TrimSlider trimSlider;

    public TrimSliderRangeTask(TrimSlider trimSlider) {
        this.trimSlider = trimSlider;
    }

    @Override
    public void run() {
        trimSlider.onVideoListChanged();
    }
}
