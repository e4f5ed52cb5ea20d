/*
 * Maps three Rox render operations, adjust, clarity and sharpness, each to its own call registry
 * in a static map filled once at class initialization.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

import app.render.operator.ClarityCalls;
import app.render.operator.ColorAdjustCalls;
import app.render.operator.SharpnessCalls;

public class OperatorHandlers {

    /**
     * Keys compare by Class identity, so a subclass of these operations finds no entry.
     */
    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(RoxAdjustOperation.class, new ColorAdjustCalls());
        cyviRia.put(RoxClarityOperation.class, new ClarityCalls());
        cyviRia.put(RoxSharpnessOperation.class, new SharpnessCalls());
    }
}
