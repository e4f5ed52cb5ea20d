/*
 * Maps StickerRenderer2 to TransformCallbacks in a static lookup filled on class initialization.
 */
package cyviria;

import app.overlay.StickerRenderer2;
import app.overlay.TransformCallbacks;

import java.util.HashMap;

public class MiscHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(StickerRenderer2.class, new TransformCallbacks());
    }
}
