/*
 * Registers the adjustment tool panel class with its call registry in a static map that is filled
 * once when this class initializes.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

import app.toolpanel.AdjustmentToolCallbacks;

public class AdjustmentHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(AdjustmentToolPanel.class, new AdjustmentToolCallbacks());
    }
}
