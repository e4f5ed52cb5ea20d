/*
 * Maps the text option panel class to TextOptionCallbacks in a static map filled at class
 * initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;

import app.toolpanel.TextOptionCallbacks;

public class TextOptionCyviRia {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(TextOptionToolPanel.class, new TextOptionCallbacks());
    }
}
