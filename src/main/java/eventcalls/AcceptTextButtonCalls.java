/*
 * Ties an AcceptTextButton to four named state events. The load-state source-info event pushes the
 * current LoadState into the button, and entering or leaving a tool schedules a delayed visibility
 * refresh through resetAction. The static maps and the init call are shared by all instances and
 * exposed through the CallRegistry getters. When the init call runs, it looks for those events
 * already present on the action context and reruns the matching work on the main thread through
 * LoadStateUpdate and ToolStateUpdate. Only the main-thread map receives handlers here.
 */
package eventcalls;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptTextButtonCalls implements CallRegistry {
    /**
     * Every tool path schedules this single reset action, which ends in resetTextButton.
     */
    public static final ActionContext.SimpleCall resetAction = AcceptTextButtonCalls::resetTextButton;

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();
    /**
     * Assigned only in the second static block, although the field itself is mutable.
     */
    public static CallRegistry.Call initCall;
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();

    static {
        // Handlers are looked up by exact event-name key, with one handler per key.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (action, selection, notify) -> updateLoadState(action, selection, notify));
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (action, selection, notify) -> enterTool(action, selection, notify));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (action, selection, notify) -> leaveAndRevertTool(action, selection, notify));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (action, selection, notify) -> leaveTool(action, selection, notify));
    }

    static {
        // Despite its name, the second argument is the selected view. It is cast to
        // AcceptTextButton, and any other type fails with ClassCastException.
        initCall = (action, context, notify) -> {
            AcceptTextButton button = (AcceptTextButton) context;

            // The two checks are independent, so a context holding both the load-state event and a
            // tool event gets both runnables.
            if (action.hasEvent("LoadState.SOURCE_INFO")) {
                ThreadUtils.runOnMainThread(new LoadStateUpdate(button, action));
            }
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
        // Returned empty: this class registers nothing for synchronous or worker-thread dispatch.
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    public static void updateLoadState(ActionContext action, Object selection, boolean notify) {
        ((AcceptTextButton) selection).onLoadStateChanged(action.getStateModel(LoadState.class));
    }

    public static void enterTool(ActionContext action, Object selection, boolean notify) {
        // Schedules resetAction with a delay of 30 through callDelayed; the two leave handlers
        // below do exactly the same.
        action.callDelayed(30, (AcceptTextButton) selection, resetAction);
    }

    public static void leaveAndRevertTool(ActionContext action, Object selection, boolean notify) {
        action.callDelayed(30, (AcceptTextButton) selection, resetAction);
    }

    public static void leaveTool(ActionContext action, Object selection, boolean notify) {
        action.callDelayed(30, (AcceptTextButton) selection, resetAction);
    }

    public static void resetTextButton(ActionContext context, Object selection) {
        ((AcceptTextButton) selection).updateVisibility();
    }

    public static ActionContext.SimpleCall getResetAction() {
        return resetAction;
    }

    private static class LoadStateUpdate extends ThreadUtils.MainThreadRunnable {

        private final AcceptTextButton button;
        private final ActionContext context;

        /**
         * Takes the button first and the context second, the reverse of ToolStateUpdate's
         * constructor order.
         */
        private LoadStateUpdate(AcceptTextButton button, ActionContext context) {
            this.button = button;
            this.context = context;
        }

        @Override
        public void run() {
            button.onLoadStateChanged(context.getStateModel(LoadState.class));
        }
    }

    private static class ToolStateUpdate extends ThreadUtils.MainThreadRunnable {

        private final ActionContext context;
        private final AcceptTextButton button;

        private ToolStateUpdate(ActionContext context, AcceptTextButton button) {
            this.context = context;
            this.button = button;
        }

        @Override
        public void run() {
            this.context.callDelayed(30, this.button, AcceptTextButtonCalls.getResetAction());
        }
    }
}
