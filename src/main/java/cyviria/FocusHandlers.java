/*
 * Maps the focus tool overlay and the focus render operation to their own call registries in a
 * static map filled on class initialization.
 */
package cyviria;

import app.overlay.FocusTool;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

import app.overlay.FocusToolCallbacks;
import app.render.operator.FocusCalls;

public class FocusHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(FocusTool.class, new FocusToolCallbacks());
        cyviRia.put(RoxFocusOperation.class, new FocusCalls());
    }
}
