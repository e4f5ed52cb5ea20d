/*
 * Connects event names to a background removal operation. Four synchrony entries map settings,
 * state and crop events to handlers that flag the operation dirty, while the source preloaded
 * event schedules onSourcePreloaded through preloadCall after a delay of 100. The init call checks
 * the context for the same four event names and does the same work in one pass. The main thread
 * and worker maps stay empty, and each getter hands out the shared static map itself.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation;

public class BackgroundRemoveCalls implements CallRegistry {
    /**
     * Two-argument callback passed only to callDelayed. It takes no isRevert flag, so the delayed
     * preload runs the same way whatever triggered it.
     */
    public static final ActionContext.SimpleCall preloadCall = new ActionContext.SimpleCall() {
        @Override
        public void call(ActionContext context, Object target) {
            reset_background_removal(context, target);
        }

    };
    /**
     * Keys are the event name strings that flag_dirty_on_setting_change also tests with hasEvent.
     * A key added here without a matching test there is handled when the event arrives but not at
     * init.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            flag_dirty_on_setting_change(context, target, isRevert);
        }

    };

    static {
        synchronyCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_remove_background_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("BackgroundRemovalState.IS_SUPPORTED", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_supported_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("TransformSettings.CROP_RECT", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_crop_rect_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("LoadState.SOURCE_PRELOADED", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                preload_source(context, target, isRevert);
            }

        });

    }

    /**
     * Calls onSourcePreloaded on the operation after the delay passed to schedule, not at the moment of the event.
     */
    public static void reset_background_removal(ActionContext context, Object target) {
        RoxBackgroundRemoveOperation operation = (RoxBackgroundRemoveOperation) target;
        operation.onSourcePreloaded();
    }

    public static void flag_remove_background_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxBackgroundRemoveOperation anyOperation = (RoxBackgroundRemoveOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_supported_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxBackgroundRemoveOperation anyOperation = (RoxBackgroundRemoveOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_crop_rect_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxBackgroundRemoveOperation anyOperation = (RoxBackgroundRemoveOperation) target;
        anyOperation.flagAsDirty();
    }

    public static void flag_dirty_on_setting_change(ActionContext context, Object target, boolean isRevert) {
        RoxBackgroundRemoveOperation operation = (RoxBackgroundRemoveOperation) target;

        // Three of the four events share one flagAsDirty call. With both CROP_RECT and
        // IS_SUPPORTED present, the operation is flagged once, not twice.
        if (context.hasEvent("BackgroundRemovalSettings.REMOVE_BACKGROUND") || context.hasEvent("TransformSettings.CROP_RECT") || context.hasEvent("BackgroundRemovalState.IS_SUPPORTED")) {
            operation.flagAsDirty();
        }
        // Tested separately from the dirty check. With REMOVE_BACKGROUND and SOURCE_PRELOADED both
        // present, the operation is flagged and a preload is also scheduled.
        if (context.hasEvent("LoadState.SOURCE_PRELOADED")) {
            context.callDelayed(100, operation, preloadCall);
        }
    }

    public static void preload_source(ActionContext context, Object target, boolean isRevert) {
        // Uses the same delay of 100 and the same preloadCall as the init path, so the event route
        // and the init route schedule identical work.
        context.callDelayed(100, (RoxBackgroundRemoveOperation) target, preloadCall);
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
