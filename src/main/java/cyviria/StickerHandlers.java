/*
 * Maps the sticker option panel class to StickerToolCalls in a static map filled at class
 * initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

import app.toolpanel.StickerToolCalls;

public class StickerHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(StickerOptionToolPanel.class, new StickerToolCalls());
    }
}
