/*
 * Routes five editor events to a layer combine operation. Canvas mode, transformation, history
 * creation, layer list and layer preview changes each have a synchrony entry that flags the
 * operation dirty. The init call tests the context for the same five names and flags the operation
 * once if any is present. No code here reads isRevert or the event's payload, and the main thread
 * and worker maps stay empty.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;

public class LayerCombineCalls implements CallRegistry {
    /**
     * As a TreeMap this is kept sorted by key, so iteration follows the order of the event name
     * strings, not the order of the put calls below.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    /**
     * Runs flag_dirty_on_any_change, whose single test covers all five keys registered in the
     * static block, so init needs no per-event handler.
     */
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            flag_dirty_on_any_change(context, target, isRevert);
        }

    };

    static {
        synchronyCalls.put("EditorShowState.CANVAS_MODE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_canvas_mode_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("TransformSettings.TRANSFORMATION", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_transform_dirty(context, target, isRevert);
            }

        });

        // History creation alone is enough to flag the operation. No layer or transform event
        // needs to accompany it.
        synchronyCalls.put("HistoryState.HISTORY_CREATED", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_history_created_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("LayerListSettings.LAYER_LIST", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_layer_list_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_layer_preview_dirty(context, target, isRevert);
            }

        });

    }

    /**
     * isRevert is ignored by every per-event handler in this class.
     */
    public static void flag_canvas_mode_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxLayerCombineOperation anyOperation = (RoxLayerCombineOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_transform_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxLayerCombineOperation anyOperation = (RoxLayerCombineOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_history_created_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxLayerCombineOperation anyOperation = (RoxLayerCombineOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_layer_list_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxLayerCombineOperation anyOperation = (RoxLayerCombineOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_layer_preview_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxLayerCombineOperation anyOperation = (RoxLayerCombineOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_dirty_on_any_change(ActionContext context, Object target, boolean isRevert) {
        RoxLayerCombineOperation operation = (RoxLayerCombineOperation) target;

        // The five tests list the same keys as the static block, in a different order. The order
        // does not change the result, because the first event found makes the whole test true and
        // the operation is flagged once. Example: for a context holding only HISTORY_CREATED, the
        // first test fails, the second passes and the other three are skipped.
        if (context.hasEvent("EditorShowState.CANVAS_MODE") || context.hasEvent("HistoryState.HISTORY_CREATED") || context.hasEvent("LayerListSettings.LAYER_LIST") || context.hasEvent("LayerListSettings.PREVIEW_DIRTY") || context.hasEvent("TransformSettings.TRANSFORMATION")) {
            operation.flagAsDirty();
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
        // Hands out the shared static map itself, so every instance sees the same five entries.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
