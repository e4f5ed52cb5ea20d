package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

/**
 * Flags RoxFilterOperation dirty when the filter or its intensity changes.
 */
public class RoxFilterCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        synchronyCalls.put("FilterSettings.FILTER", (context, operation, isRevert) -> ((RoxFilterOperation) operation).flagAsDirty());
        synchronyCalls.put("FilterSettings.INTENSITY", (context, operation, isRevert) -> ((RoxFilterOperation) operation).flagAsDirty());
        initCall = (context, operation, isRevert) -> {
            if (context.hasEvent("FilterSettings.FILTER") || context.hasEvent("FilterSettings.INTENSITY")) {
                ((RoxFilterOperation) operation).flagAsDirty();
            }
        };
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }
}
