/*
 * Maps the transform tool panel class to TransformPanelCalls in a static map filled at class
 * initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;

import app.toolpanel.TransformPanelCalls;

public class TransformCyviRia {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(TransformToolPanel.class, new TransformPanelCalls());
    }
}
