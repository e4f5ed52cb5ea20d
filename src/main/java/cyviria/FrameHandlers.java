/*
 * Maps the frame tool panel and the frame option panel to separate call registries, held in a
 * static map filled once at class initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

import app.toolpanel.FrameOptionToolPanelCalls;
import app.toolpanel.FrameToolPanelCalls;

public class FrameHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(FrameOptionToolPanel.class, new FrameOptionToolPanelCalls());
        cyviRia.put(FrameToolPanel.class, new FrameToolPanelCalls());
    }
}
