/*
 * Ties the clarity color-adjustment event to a clarity operation. One synchrony entry flags the
 * operation dirty when the event fires, and the init call flags it when the context already holds
 * that event. The main thread and worker maps stay empty.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;

public class ClarityCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            flag_dirty_on_clarity_change(context, target, isRevert);
        }

    };

    static {
        // flag_dirty_on_clarity_change tests this same event name with hasEvent. Renaming one
        // without the other leaves init and event handling out of step.
        synchronyCalls.put("ColorAdjustmentSettings.CLARITY", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_clarity_dirty(context, target, isRevert);
            }

        });

    }

    /**
     * isRevert is ignored. The operation is flagged on every call.
     */
    public static void flag_clarity_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxClarityOperation anyOperation = (RoxClarityOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_dirty_on_clarity_change(ActionContext context, Object target, boolean isRevert) {
        RoxClarityOperation operation = (RoxClarityOperation) target;

        // Only this one event is checked, so any other events present at init cause no call on the
        // operation.
        if (context.hasEvent("ColorAdjustmentSettings.CLARITY")) {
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
        // Returns the shared static map itself, so callers see the single clarity entry.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
