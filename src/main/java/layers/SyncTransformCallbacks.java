/*
 * Binds transformation events to TransformAwareLayer targets. The EditorShowState.TRANSFORMATION
 * key in the synchrony table and the init call both cast the target to TransformAwareLayer and
 * hand it the current EditorShowState, while the main-thread and worker tables stay empty. The
 * getters return the shared static maps themselves, so one set of tables serves every instance.
 */
package layers;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class SyncTransformCallbacks implements CallRegistry {

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls;
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls;
    public static CallRegistry.Call initCall;

    static {
        synchronyCalls = new TreeMap<>();
        // Runs whenever the event fires; a target that is not a TransformAwareLayer makes the cast
        // throw ClassCastException.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (actionContext, o, z) -> SyncTransformCallbacks.dispatchTransform(actionContext, o, z));

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();
        initCall = (actionContext, o, z) -> SyncTransformCallbacks.dispatchTransformIfChanged(actionContext, o, z);
    }

    public static void dispatchTransform(ActionContext ac, Object obj, boolean z) {
        TransformAwareLayer transformAwareLayer = (TransformAwareLayer) obj;
        transformAwareLayer.onTransformChanged(ac.getStateModel(EditorShowState.class));
    }

    public static void dispatchTransformIfChanged(ActionContext ac, Object obj, boolean z) {
        TransformAwareLayer transformAwareLayer = (TransformAwareLayer) obj;
        // Forwards only when the context already carries the transformation event, so an init
        // without it leaves the layer untouched.
        if(ac.hasEvent("EditorShowState.TRANSFORMATION"))
            transformAwareLayer.onTransformChanged(ac.getStateModel(EditorShowState.class));
    }

    @Override
    @NonNull
    public CallRegistry.Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

}
