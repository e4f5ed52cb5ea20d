/*
 * Routes editor events to an ObviLixOptionToolPanel. The synchronous table handles layer-touch-end
 * and color or config changes, the main-thread table handles double taps, history, layer-list and
 * tool-stack events, and the worker table stays empty. dispatchPanelUpdates, the init call,
 * replays pending events: touch-end and tool-stack changes end in callDelayed with 30 and one of
 * the two SimpleCalls, history and layer-list events go to main-thread tasks, and color or config
 * changes call the panel directly.
 */
package app.toolpanel;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event table for ObviLixOptionToolPanel. Each key is an event name, and its value is the
 * handler run for that event on the thread its map stands for.
 */
public class ObviLixToolPanelCalls implements CallRegistry {

    /**
     * Casts the panel argument, so it must be a ObviLixOptionToolPanel. The menu state is read
     * when the call runs, not when it is created.
     */
    public static final ActionContext.SimpleCall attachCall = (ctx, panel) ->
            ((ObviLixOptionToolPanel) panel).onLayerTouchEnd(ctx.getStateModel(UiStateMenu.class));
    /**
     * Same pattern as attachCall but calls onToolStackChanged. It is used by the tool-stack table
     * entry and, through getDetachCall, by ObviLixToolStackTask.
     */
    public static final ActionContext.SimpleCall detachCall = (ctx, panel) ->
            ((ObviLixOptionToolPanel) panel).onToolStackChanged(ctx.getStateModel(UiStateMenu.class));

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Not final, so an assignment elsewhere changes what getInitCall returns.
     */
    public static       Call                  initCall       = ObviLixToolPanelCalls::dispatchPanelUpdates;

    static {
        //SYNC
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END",
                (Call) (ctx, panel, mainThread) -> ctx.callDelayed(30, (ObviLixOptionToolPanel) panel, attachCall));

        // COLOR and CONFIG share one handler, so either event alone triggers updateColorOption.
        synchronyCalls.put("ObviLixLayerSettings.COLOR",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).updateColorOption());
        // The panel method runs directly inside the handler, with no delay and no main-thread
        // task.
        synchronyCalls.put("ObviLixLayerSettings.CONFIG",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).updateColorOption());

        //MAIN_THREAD
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).onLayerDoubleTapped());

        // All three history events pass the current HistoryState to onHistoryChanged.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).onHistoryChanged(ctx.getStateModel(HistoryState.class)));
        // Unlike the frame table, REDO and UNDO here add no updateSlider call after
        // onHistoryChanged.
        mainThreadCalls.put("HistoryState.REDO",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).onHistoryChanged(ctx.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).onHistoryChanged(ctx.getStateModel(HistoryState.class)));

        // Both layer events share one parameterless call, and no state model is passed.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).onLayerListChanged());
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER",
                (Call) (ctx, panel, mainThread) -> ((ObviLixOptionToolPanel) panel).onLayerListChanged());

        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED",
                (Call) (ctx, panel, mainThread) -> {
                    ObviLixOptionToolPanel toolPanel = (ObviLixOptionToolPanel) panel;
                    // Does nothing when called with mainThread true; otherwise it schedules
                    // detachCall through callDelayed with 30.
                    if (mainThread) {
                        return;
                    }
                    ctx.callDelayed(30, toolPanel, detachCall);
                });
    }


    /**
     * Ignores mainThread. Unlike the other branches, the touch-end and color branches work on the
     * calling thread: the first calls callDelayed directly, and the second calls updateColorOption
     * at once.
     */
    public static void dispatchPanelUpdates(ActionContext ctx, Object panelObj, boolean mainThread) {

        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) panelObj;
        if (ctx.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
            // Same delayed attachCall as the synchronous LAYER_TOUCH_END entry.
            ctx.callDelayed(30, panel, attachCall);
        }

        // If both events are present, updateColorOption still runs once.
        if (ctx.hasEvent("ObviLixLayerSettings.CONFIG") || ctx.hasEvent("ObviLixLayerSettings.COLOR")) {
            panel.updateColorOption();
        }
        if (ctx.hasEvent("HistoryState.UNDO") || ctx.hasEvent("HistoryState.REDO") || ctx
                .hasEvent("HistoryState.HISTORY_CREATED")) {
            // One task covers all three history events, so a context with several of them still
            // queues a single onHistoryChanged call.
            ThreadUtils.runOnMainThread(new ObviLixHistoryTask(panel, ctx));
        }

        if (ctx.hasEvent("LayerListSettings.LAYER_LIST") || ctx.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ObviLixLayerListTask(panel));
        }

        if (ctx.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            // Goes through ObviLixToolStackTask, which calls callDelayed with detachCall once it
            // runs on the main thread.
            ThreadUtils.runOnMainThread(new ObviLixToolStackTask(ctx, panel));
        }
    }

    /**
     * @return the {@code SimpleCall} invoked when the tool stack changes.
     */
    public static ActionContext.SimpleCall getDetachCall() {
        return detachCall;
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
