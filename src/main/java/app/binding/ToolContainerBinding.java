package app.binding;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Bindings for ToolContainer, driven only by tool stack changes. onToolStackChanged receives
 * the context's UiStateMenu.
 */
public class ToolContainerBinding implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall = ToolContainerBinding::onToolStackStateChanged;

    static {
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", ToolContainerBinding::onToolStackChanged);
    }

    public static void onToolStackStateChanged(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        final ToolContainer toolStack = (ToolContainer) o;
        // Unlike the main-thread handler, this path does not check isRevert and posts the
        // task either way.
        if (actionContext.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ToolStackTask(toolStack, actionContext));
        }
    }

    public static void onToolStackChanged(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        final ToolContainer toolStack = (ToolContainer) o;
        // Revert dispatches stop here, so onToolStackChanged runs only for dispatches that are
        // not reverts.
        if (isRevert) {
            return;
        }
        toolStack.onToolStackChanged(actionContext.getStateModel(UiStateMenu.class));
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
