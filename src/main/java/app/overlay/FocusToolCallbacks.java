/*
 * Handlers keyed by event name sit in static maps shared by every instance and handed out by the
 * getters. A transformation event is handled on the caller's thread, focus events go to the main
 * thread, and the worker map stays empty. The init call replays the events the context has already
 * seen, with the same split.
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
 * The handlers of FocusTool: the focus values on the main thread, the transformation inline.
 */
public class FocusToolCallbacks implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        // Each lambda casts its target to FocusTool, so these handlers fit only that type.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (context, tool, isRevert) -> ((FocusTool) tool).onTransformChanged(context.getStateModel(EditorShowState.class)));
        mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", (context, tool, isRevert) -> ((FocusTool) tool).onGradientChanged());
        // Radius and position both lead to onGradientChanged.
        mainThreadCalls.put("FocusSettings.POSITION", (context, tool, isRevert) -> ((FocusTool) tool).onGradientChanged());
        mainThreadCalls.put("FocusSettings.INTENSITY", (context, tool, isRevert) -> ((FocusTool) tool).onIntensityChanged());
        mainThreadCalls.put("FocusSettings.MODE", (context, tool, isRevert) -> ((FocusTool) tool).onModeChanged());
        initCall = FocusToolCallbacks::replay;
    }

    /**
     * Runs the handlers of the events already seen: the transformation here, the others posted.
     */
    public static void replay(ActionContext context, Object target, boolean isRevert) {
        FocusTool tool = (FocusTool) target;
        if (context.hasEvent("EditorShowState.TRANSFORMATION")) {
            tool.onTransformChanged(context.getStateModel(EditorShowState.class));
        }
        // The two gradient events are merged, so replay calls onGradientChanged once even when
        // both are present.
        boolean gradient = context.hasEvent("FocusSettings.GRADIENT_RADIUS") || context.hasEvent("FocusSettings.POSITION");
        boolean intensity = context.hasEvent("FocusSettings.INTENSITY");
        boolean mode = context.hasEvent("FocusSettings.MODE");
        if (gradient || intensity || mode) {
            // One posted task runs all pending focus handlers in the order gradient, intensity,
            // mode; nothing is posted when none applies.
            ThreadUtils.runOnMainThread(() -> {
                if (gradient) {
                    tool.onGradientChanged();
                }
                if (intensity) {
                    tool.onIntensityChanged();
                }
                if (mode) {
                    tool.onModeChanged();
                }
            });
        }
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        // Returns the shared map itself, so a change made through it reaches every instance.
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
