/*
 * Registers how an ObviLixLayoutToolPanel reacts to events. The single event
 * ObviLixLayerSettings.CONFIG maps to setSelection() in the synchrony map. The main-thread and
 * worker-thread maps stay empty, so their getters return empty maps.
 */
package app.toolpanel;

import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;

public class ObviLixCalls implements CallRegistry {

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put("ObviLixLayerSettings.CONFIG",
                (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((ObviLixLayoutToolPanel) target).setSelection());
    }

    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();

    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();

    /**
     * Runs setSelection() once when the context already holds the CONFIG event, calling it
     * directly without a runOnMainThread wrapper.
     */
    public static CallRegistry.Call initCall = (context, target, isExecutionDelayed) -> {
        ObviLixLayoutToolPanel panel = (ObviLixLayoutToolPanel) target;
        if (context.hasEvent("ObviLixLayerSettings.CONFIG")) {
            panel.setSelection();
        }
    };

    /**
     * Each getter returns the static map itself, not a copy, so it is shared by every instance.
     */
    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public CallRegistry.Call getInitCall() {
        return initCall;
    }
}
