/*
 * Maps three ObviLix panel classes, the legacy option panel, the layout panel and the option
 * panel, each to its own call registry in a static map filled at class initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;

import app.toolpanel.ObviLixCalls;
import app.toolpanel.ObviLixPanelCalls;
import app.toolpanel.ObviLixToolPanelCalls;

public class ObviLixHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(LegacyObviLixOptionToolPanel.class, new ObviLixPanelCalls());
        cyviRia.put(ObviLixLayoutToolPanel.class, new ObviLixCalls());
        cyviRia.put(ObviLixOptionToolPanel.class, new ObviLixToolPanelCalls());
    }
}
