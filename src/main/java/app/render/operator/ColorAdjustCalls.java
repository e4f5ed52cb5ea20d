/*
 * Ties the color adjustment preview dirty event to an adjust operation. One synchrony entry flags
 * the operation dirty when the event fires, and the init call flags it when the context already
 * holds that event. The main thread and worker maps stay empty.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;

public class ColorAdjustCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            flag_dirty_on_preview_change(context, target, isRevert);
        }

    };

    static {
        // This key must match the string tested in flag_dirty_on_preview_change, so that the init
        // and event paths react to the same event.
        synchronyCalls.put("ColorAdjustmentSettings.PREVIEW_DIRTY", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_preview_dirty(context, target, isRevert);
            }

        });

    }

    /**
     * isRevert is ignored. The operation is flagged on every call.
     */
    public static void flag_preview_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxAdjustOperation anyOperation = (RoxAdjustOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_dirty_on_preview_change(ActionContext context, Object target, boolean isRevert) {
        RoxAdjustOperation operation = (RoxAdjustOperation) target;

        // With no matching event in the context, init makes no call on the operation.
        if (context.hasEvent("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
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
        // Returns the shared static map itself rather than a copy, so every instance exposes the
        // same single entry.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
