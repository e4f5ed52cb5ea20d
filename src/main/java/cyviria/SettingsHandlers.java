/*
 * Maps StickerRenderer to StickerRendererCalls in a static lookup filled on class initialization.
 */
package cyviria;

import app.overlay.StickerRenderer;
import app.overlay.StickerRendererCalls;

import java.util.HashMap;

public class SettingsHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(StickerRenderer.class, new StickerRendererCalls());
    }
}
