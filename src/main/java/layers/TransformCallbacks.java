/*
 * Routes transformation events to a WorldTransformListener on the main thread. The TRANSFORMATION
 * key lives in the main-thread table, and the init call posts a TransformTask through
 * ThreadUtils.runOnMainThread instead of calling the listener directly. The synchrony and worker
 * tables stay empty, and the getters hand out the shared static maps.
 */
package layers;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Call table that forwards world transformation changes to a {@link WorldTransformListener} on the main thread.
 */
public class TransformCallbacks implements CallRegistry {

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls;
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls;
    public static CallRegistry.Call initCall;

    static {
        synchronyCalls = new TreeMap<>();

        mainThreadCalls = new TreeMap<>();
        // The listener gets the EditorShowState as it is at call time; a target that is not a
        // WorldTransformListener fails the cast.
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (actionContext, o, z) -> TransformCallbacks.dispatchTransform(actionContext, o, z));

        workerThreadCalls = new TreeMap<>();
        initCall = (actionContext, o, z) -> TransformCallbacks.dispatchTransformIfChanged(actionContext, o, z);
    }

    public static void dispatchTransform(ActionContext ac, Object obj, boolean z) {
        ((WorldTransformListener) obj).onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
    }

    public static void dispatchTransformIfChanged(ActionContext ac, Object obj, boolean z) {
        WorldTransformListener transformAwareLayer = (WorldTransformListener) obj;
        // Without the event nothing is posted; with it, the TransformTask looks up the state model
        // when it runs, not when it is posted, so it sees the state as of that later moment.
        if(ac.hasEvent("EditorShowState.TRANSFORMATION"))
            ThreadUtils.runOnMainThread(new TransformTask(transformAwareLayer, ac));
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
