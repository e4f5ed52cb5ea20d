/*
 * Connects four focus setting events to a focus operation. Intensity, gradient radius, position
 * and mode each have a synchrony entry whose handler flags the operation dirty. The init call
 * tests the context for the same four names and flags the operation once if any is present. The
 * main thread and worker maps stay empty, and no code here reads the event's value or the isRevert
 * flag.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

public class FocusCalls implements CallRegistry {
    /**
     * Keys are the event name strings. The same four strings appear in the hasEvent test of
     * flag_dirty_on_any_change, and the two lists must be kept in step for init and event handling
     * to agree.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    /**
     * Assigned once here and returned by getInitCall. It runs flag_dirty_on_any_change rather than
     * any of the per-event handlers.
     */
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            flag_dirty_on_any_change(context, target, isRevert);
        }

    };

    static {
        synchronyCalls.put("FocusSettings.INTENSITY", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_intensity_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("FocusSettings.GRADIENT_RADIUS", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_gradient_radius_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("FocusSettings.POSITION", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_position_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("FocusSettings.MODE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_mode_dirty(context, target, isRevert);
            }

        });

    }

    /**
     * All four handlers only flag the operation dirty. isRevert is ignored, so they behave the same
     * for either value.
     */
    public static void flag_intensity_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxFocusOperation anyOperation = (RoxFocusOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_gradient_radius_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxFocusOperation anyOperation = (RoxFocusOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_position_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxFocusOperation anyOperation = (RoxFocusOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_mode_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxFocusOperation anyOperation = (RoxFocusOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_dirty_on_any_change(ActionContext context, Object target, boolean isRevert) {
        RoxFocusOperation operation = (RoxFocusOperation) target;

        // The tests short-circuit. If GRADIENT_RADIUS is present, the other three are not checked,
        // and a context holding both POSITION and MODE still yields a single flagAsDirty call.
        if (context.hasEvent("FocusSettings.GRADIENT_RADIUS") || context.hasEvent("FocusSettings.INTENSITY") || context.hasEvent("FocusSettings.POSITION") || context.hasEvent("FocusSettings.MODE")) {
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
        // Every instance returns the same static map, so a put on the returned map changes routing
        // for all of them.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
