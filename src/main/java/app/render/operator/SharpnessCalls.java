package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

/**
 * Flags RoxSharpnessOperation dirty on the SHARPNESS event of the colour adjustment settings.
 */
public class SharpnessCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", (context, operation, isRevert) -> ((RoxSharpnessOperation) operation).flagAsDirty());
        initCall = (context, operation, isRevert) -> {
            if (context.hasEvent("ColorAdjustmentSettings.SHARPNESS")) {
                ((RoxSharpnessOperation) operation).flagAsDirty();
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
