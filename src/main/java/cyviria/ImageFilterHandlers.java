/*
 * Maps the image filter view holder class to FilterCallbackHandler in a static map filled at class
 * initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

import ui.handlers.FilterCallbackHandler;

public class ImageFilterHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(ImageFilterViewHolder.class, new FilterCallbackHandler());
    }
}
