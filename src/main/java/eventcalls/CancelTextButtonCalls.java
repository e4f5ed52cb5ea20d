/*
 * Links a CancelTextButton to three tool events: entering a tool, leaving it, and leaving with
 * revert. Each event maps to a handler that schedules resetAction through callDelayed with a delay
 * of 30, ending in a visibility refresh of the button. On init, if the action context already
 * carries any of these events, ToolStateUpdate runs on the main thread to schedule that same
 * reset. Handlers go only into the static main-thread map, which all instances share through the
 * CallRegistry getters.
 */
package eventcalls;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class CancelTextButtonCalls implements CallRegistry {

    /**
     * A single reset instance, reused by the three handlers and by ToolStateUpdate.
     */
    public static final ActionContext.SimpleCall resetAction = CancelTextButtonCalls::resetTextButton;

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();
    public static CallRegistry.Call initCall;
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();

    static {
        // These keys are the same three event names that initCall tests for.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (action, selection, notify) -> enterTool(action, selection, notify));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (action, selection, notify) -> leaveAndRevertTool(action, selection, notify));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (action, selection, notify) -> leaveTool(action, selection, notify));
    }

    static {
        // Assigned after the previous static block has built the map, and the cast requires a
        // CancelTextButton.
        initCall = (action, context, notify) -> {
            CancelTextButton button = (CancelTextButton) context;

            if (action.hasEvent("UiStateMenu.ENTER_TOOL")
                    || action.hasEvent("UiStateMenu.LEAVE_TOOL")
                    || action.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
                ThreadUtils.runOnMainThread(new ToolStateUpdate(action, button));
            }
        };
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    public static void enterTool(ActionContext action, Object selection, boolean notify) {
        action.callDelayed(30, (CancelTextButton) selection, resetAction);
    }


    /**
     * Reverting and plain leaving are handled the same way: both delay the same reset.
     */
    public static void leaveAndRevertTool(ActionContext action, Object selection, boolean notify) {
        action.callDelayed(30, (CancelTextButton) selection, resetAction);
    }

    public static void leaveTool(ActionContext action, Object selection, boolean notify) {
        action.callDelayed(30, (CancelTextButton) selection, resetAction);
    }

    /**
     * Target of the delayed call: casts selection back and asks the button to update its
     * visibility.
     */
    public static void resetTextButton(ActionContext context, Object selection) {
        ((CancelTextButton) selection).updateVisibility();
    }

    public static ActionContext.SimpleCall getResetAction() {
        return resetAction;
    }

    private static class ToolStateUpdate extends ThreadUtils.MainThreadRunnable {

        private final ActionContext context;
        private final CancelTextButton button;

        private ToolStateUpdate(ActionContext context, CancelTextButton button) {
            this.context = context;
            this.button = button;
        }

        @Override
        public void run() {
            this.context.callDelayed(30, this.button, CancelTextButtonCalls.getResetAction());
        }
    }
}
