/*
 * Links the background-removal render operation class to its call registry through a static map
 * filled when the class initializes.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation;

import app.render.operator.BackgroundRemoveCalls;

public class BackgroundRemoveHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(RoxBackgroundRemoveOperation.class, new BackgroundRemoveCalls());
    }
}
