/*
 * Maps the OverlayLayer class to OverlayCallbacks in a static lookup filled on class
 * initialization.
 */
package cyviria;

import app.overlay.OverlayLayer;
import app.overlay.OverlayCallbacks;

import java.util.HashMap;

public class ColorHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(OverlayLayer.class, new OverlayCallbacks());
    }
}
