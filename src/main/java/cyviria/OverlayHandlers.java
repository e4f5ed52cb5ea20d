/*
 * Maps the overlay view holder class to OverlayCallbackHandler in a static map filled at class
 * initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

import ui.handlers.OverlayCallbackHandler;

public class OverlayHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(OverlayViewHolder.class, new OverlayCallbackHandler());
    }
}
