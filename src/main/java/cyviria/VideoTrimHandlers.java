/*
 * Maps the video trim panel and the trim slider widget to their own call registries in a static
 * map filled at class initialization.
 */
package cyviria;

import app.binding.TrimSliderBinding;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.widgets.TrimSlider;

import app.toolpanel.VideoTrimToolPanelCalls;

public class VideoTrimHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(VideoTrimToolPanel.class, new VideoTrimToolPanelCalls());
        cyviRia.put(TrimSlider.class, new TrimSliderBinding());
    }
}
