/*
 * Registers how a TextOptionToolPanel reacts to editor events, split into calls run synchronously
 * and calls run on the main thread. Touch end and tool stack changes are not handled at once: they
 * hand menuEnterCall or menuExitCall to callDelayed, and those read UiStateMenu only when they are
 * invoked. A config change updates the text options synchronously, while double taps, history
 * events and layer list changes reach panel methods on the main thread. initCall handles the
 * touch-end, config, history, layer list and tool stack events for a context that already holds
 * them. It calls some directly, schedules some and posts others as tasks.
 */
package app.toolpanel;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextOptionCallbacks implements CallRegistry {

    /**
     * Forwards the menu state to onLayerTouchEnd; the touch-end synchrony entry and initCall both
     * use it.
     */
    public static final ActionContext.SimpleCall menuEnterCall = (actionContext, target) ->
            ((TextOptionToolPanel) target).onLayerTouchEnd(actionContext.getStateModel(UiStateMenu.class));

    /**
     * Forwards the menu state to onToolStackChanged; it is reached through callDelayed from the
     * tool stack entry and from TextOptionToolStackTask.
     */
    public static final ActionContext.SimpleCall menuExitCall = (actionContext, target) ->
            ((TextOptionToolPanel) target).onToolStackChanged(actionContext.getStateModel(UiStateMenu.class));

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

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

    /**
     * Static accessor through which TextOptionToolStackTask obtains menuExitCall.
     */
    public static ActionContext.SimpleCall getMenuExitCall() {
        return menuExitCall;
    }

    static {
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (Call) (actionContext, target, executeOnMainThread) ->
                actionContext.callDelayed(30, (TextOptionToolPanel) target, menuEnterCall)
        );
        // Unlike touch end, a config change updates the panel at once on the calling thread.
        synchronyCalls.put("TextLayerSettings.CONFIG", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).updateOptionsFromConfig());

        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).onLayerDoubleTapped());

        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).onHistoryChanged(actionContext.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).onHistoryChanged(actionContext.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).onHistoryChanged(actionContext.getStateModel(HistoryState.class)));


        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).onLayerListChanged());
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (Call) (actionContext, target, executeOnMainThread) -> ((TextOptionToolPanel) target).onLayerListChanged());

        // Registered as a main-thread call, it only schedules menuExitCall, with the same argument
        // 30 used for touch end.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (Call) (actionContext, target, executeOnMainThread) ->
                actionContext.callDelayed(30, (TextOptionToolPanel) target, menuExitCall)
        );

        initCall = (Call) (actionContext, target, executeOnMainThread) -> {
            TextOptionToolPanel textOptionToolPanel = (TextOptionToolPanel) target;
            if (actionContext.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
                actionContext.callDelayed(30, textOptionToolPanel, menuEnterCall);
            }
            // Called directly, matching the synchrony entry, instead of being posted to the main
            // thread.
            if (actionContext.hasEvent("TextLayerSettings.CONFIG")) {
                textOptionToolPanel.updateOptionsFromConfig();
            }

            if (actionContext.hasEvent("HistoryState.UNDO")
                    || actionContext.hasEvent("HistoryState.REDO")
                    || actionContext.hasEvent("HistoryState.HISTORY_CREATED")
                    ) {
                ThreadUtils.runOnMainThread(new TextOptionHistoryTask(textOptionToolPanel, actionContext));
            }

            if (actionContext.hasEvent("LayerListSettings.LAYER_LIST")
                    || actionContext.hasEvent("LayerListSettings.SELECTED_LAYER")
                    ) {
                ThreadUtils.runOnMainThread(new TextOptionLayerListTask(textOptionToolPanel));
            }

            // Here the scheduling itself moves to the main thread: the posted task calls
            // callDelayed there, so onToolStackChanged is reached in two hops.
            if (actionContext.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
                ThreadUtils.runOnMainThread(new TextOptionToolStackTask(actionContext, textOptionToolPanel));
            }
        };
    }
}
