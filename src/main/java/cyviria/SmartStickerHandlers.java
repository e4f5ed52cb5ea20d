/*
 * Maps the SmartStickerConfig state class to SmartStickerCalls in a static map filled at class
 * initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;

import editor.sync.SmartStickerCalls;

public class SmartStickerHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(SmartStickerConfig.class, new SmartStickerCalls());
    }
}
