/*
 * Routes named editor state events to a BrushLayer: each static table maps an event name to a
 * handler that casts the untyped layer argument and calls the matching layer method. The getters
 * hand out these same table instances through CallRegistry. Cancel and source-info events sit in
 * the synchrony table, transformation in the main-thread table, and the worker table stays empty.
 * The init call covers all three events in one pass by checking which names the event context
 * holds.
 */
package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event dispatch table for {@link BrushLayer}.
 */
public class EditorStateCallbacks implements CallRegistry {

    /**
     * TreeMap keeps entries ordered by event name; being static, every instance's getters return
     * these same shared tables.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls;
    public static final TreeMap<String, Call> workerThreadCalls;

    static {
        synchronyCalls.put("EditorShowState.CANCELED_LAYER_EVENT", EditorStateCallbacks::onCanceledLayerEvent);
        synchronyCalls.put("LoadState.SOURCE_INFO", EditorStateCallbacks::onSourceInfo);
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", EditorStateCallbacks::onTransformation);
        workerThreadCalls = new TreeMap<>();
    }

    public static void onCanceledLayerEvent(ActionContext event, Object layer, boolean sourceChanged) {
        ((BrushLayer) layer).onCanceledLayerEvent();
    }

    public static void onSourceInfo(ActionContext event, Object layer, boolean sourceChanged) {
        ((BrushLayer) layer).invalidate();
    }

    public static void onTransformation(ActionContext event, Object layer, boolean sourceChanged) {
        ((BrushLayer) layer).onWorldTransformationChanged(event.getStateModel(EditorShowState.class));
    }

    public static Call initCall = EditorStateCallbacks::dispatchChanges;

    /**
     * Each hasEvent check is independent, so a context holding several names triggers each
     * matching update, and one holding none does nothing. A layer that is not a BrushLayer fails
     * the cast with ClassCastException.
     */
    public static void dispatchChanges(ActionContext event, Object layer, boolean sourceChanged) {

        BrushLayer brushLayer = (BrushLayer) layer;

        // Transformation changes must be handled on the main thread.
        if (event.hasEvent("EditorShowState.TRANSFORMATION")) {
            // Only the transformation update is handed to the main thread, so it can run after the
            // cancel and invalidate calls below, which run on the calling thread.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The state model is fetched when the runnable executes, not when it is
                    // posted.
                    brushLayer.onWorldTransformationChanged(event.getStateModel(EditorShowState.class));
                }
            });
        }

        if (event.hasEvent("EditorShowState.CANCELED_LAYER_EVENT")) {
            brushLayer.onCanceledLayerEvent();
        }

        if (event.hasEvent("LoadState.SOURCE_INFO")) {
            brushLayer.invalidate();
        }
    }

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
}
