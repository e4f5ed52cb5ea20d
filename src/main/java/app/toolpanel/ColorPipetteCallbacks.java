/*
 * Connects the ColorPipetteState.COLOR event to a ColorOptionToolPanel, whose setPipetteColor runs
 * on the main thread when the pipette color changes. Only the main-thread map gets an entry; the
 * synchrony and worker maps stay empty. initCall covers the same event for a context that already
 * holds it, posting a ColorPipetteTask rather than calling the panel directly.
 */
package app.toolpanel;

import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ColorPipetteCallbacks implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        mainThreadCalls.put("ColorPipetteState.COLOR", (Call) (actionContext, target, executeOnMainThread) -> ((ColorOptionToolPanel) target).setPipetteColor());

        initCall = (Call) (actionContext, target, executeOnMainThread) -> {
            ColorOptionToolPanel colorOptionToolPanel = (ColorOptionToolPanel) target;

            // The target is cast before this check, so a target of the wrong type fails even when
            // the event is absent.
            if (actionContext.hasEvent("ColorPipetteState.COLOR")) {
                ThreadUtils.runOnMainThread(new ColorPipetteTask(colorOptionToolPanel));
            }
        };
    }
}
