package app.binding;

import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Delays the slider's onPresentationTimeChanged call until ThreadUtils runs this task.
 */
public class TrimSliderPresentationTask extends ThreadUtils.MainThreadRunnable {
    private final TrimSlider trimSlider;

    public TrimSliderPresentationTask(TrimSlider trimSlider) {
        this.trimSlider = trimSlider;
    }

    @Override
    public void run() {
        trimSlider.onPresentationTimeChanged();
    }
}
