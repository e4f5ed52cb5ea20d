/*
 * Maps two filter operation classes, the GL preview one and the Rox render one, to separate call
 * registries; the static block fills the map once when the class initializes.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

import preview.FilterOperationCalls;
import app.render.operator.RoxFilterCalls;

public class FilterHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(GlFilterOperation.class, new FilterOperationCalls());
        cyviRia.put(RoxFilterOperation.class, new RoxFilterCalls());
    }
}
