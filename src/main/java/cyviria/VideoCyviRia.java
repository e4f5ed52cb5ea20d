/*
 * Maps the video composition panel and its trim panel to separate call registries in a static map
 * filled at class initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;

import app.toolpanel.TrimPanelCalls;
import app.toolpanel.VideoCompositionBindings;

public class VideoCyviRia {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(VideoCompositionToolPanel.class, new VideoCompositionBindings());
        cyviRia.put(VideoCompositionTrimToolPanel.class, new TrimPanelCalls());
    }
}
