package app.binding;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Bindings for ImgLyTitleBar. Entering a tool calls onEnterTool, and leaving a tool, with or
 * without revert, calls onLeaveTool.
 */
public class TitleBarMenuBinding implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall = TitleBarMenuBinding::onToolMenuStateChanged;

    static {
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", TitleBarMenuBinding::onToolEnter);
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", TitleBarMenuBinding::onToolLeaveAndRevert);
        // LEAVE_TOOL and LEAVE_AND_REVERT_TOOL both end in onLeaveTool, so the title bar is not told
        // whether the tool was reverted.
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", TitleBarMenuBinding::onToolLeave);
    }

    public static void onToolMenuStateChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        final ImgLyTitleBar imgLyTitleBar = (ImgLyTitleBar)o;
        if (actionContext.hasEvent("UiStateMenu.ENTER_TOOL")) {
            ThreadUtils.runOnMainThread(new TitleBarEnterTask(imgLyTitleBar));
        }
        // Checked separately from entering. A context holding both posts two tasks, the enter task
        // first.
        if (actionContext.hasEvent("UiStateMenu.LEAVE_TOOL") || actionContext.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new TitleBarLeaveTask(imgLyTitleBar));
        }
    }

    public static void onToolEnter(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((ImgLyTitleBar)o).onEnterTool();
    }

    public static void onToolLeaveAndRevert(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((ImgLyTitleBar)o).onLeaveTool();
    }

    public static void onToolLeave(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((ImgLyTitleBar)o).onLeaveTool();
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
