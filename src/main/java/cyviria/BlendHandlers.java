/*
 * Maps the FlipListener class to FlipStateCallbacks in a static lookup filled on class
 * initialization.
 */
package cyviria;

import app.overlay.FlipListener;
import app.overlay.FlipStateCallbacks;

import java.util.HashMap;

public class BlendHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(FlipListener.class, new FlipStateCallbacks());
    }
}
