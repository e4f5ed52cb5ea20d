/*
 * Maps the BrushLayer class to EditorStateCallbacks in a static lookup filled on class
 * initialization.
 */
package cyviria;

import app.overlay.BrushLayer;
import app.overlay.EditorStateCallbacks;

import java.util.HashMap;

public class EffectHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(BrushLayer.class, new EditorStateCallbacks());
    }
}
