/*
 * Maps event names to handlers for a FrameOptionToolPanel, split into synchronous, main-thread and
 * worker-thread tables exposed through CallRegistry, plus an init call that replays pending
 * events. Only the main-thread table is filled, in the static block, so the other two stay empty.
 * dispatchPanelUpdates checks the context for each event group and queues one task per group on
 * the main thread using the Frame*Task classes. The tool-stack path goes through
 * FrameToolStackTask, which reaches attachCall through callDelayed with 30.
 */
package app.toolpanel;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameOptionToolPanelCalls implements CallRegistry {

    /**
     * Reads UiStateMenu from the context when it runs, not when it is created. It casts its panel
     * argument, so callers must pass a FrameOptionToolPanel.
     */
    public static final ActionContext.SimpleCall attachCall = (ctx, panel) ->
            ((FrameOptionToolPanel) panel).onToolStackChanged(ctx.getStateModel(UiStateMenu.class));

    /**
     * TreeMap keeps its keys sorted, so iterating any of these tables follows the alphabetical
     * order of the event names.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Not final, so an assignment elsewhere changes what getInitCall returns; by default it is
     * dispatchPanelUpdates.
     */
    public static       Call                  initCall      = FrameOptionToolPanelCalls::dispatchPanelUpdates;

    static {
        //MAIN_THREAD
        mainThreadCalls.put("FrameSettings.FRAME_CONFIG",
                (Call) (ctx, panel, mainThread) -> ((FrameOptionToolPanel) panel).refresh());

        mainThreadCalls.put("HistoryState.HISTORY_CREATED",
                (Call) (ctx, panel, mainThread) -> ((FrameOptionToolPanel) panel).onHistoryChanged(ctx
                        .getStateModel(HistoryState.class)));
        // REDO and UNDO call onHistoryChanged and then updateSlider; HISTORY_CREATED only the first.
        mainThreadCalls.put("HistoryState.REDO",
                (Call) (ctx, panel, mainThread) -> {
                    ((FrameOptionToolPanel) panel).onHistoryChanged(ctx.getStateModel(HistoryState.class));
                    ((FrameOptionToolPanel) panel).updateSlider();
                });
        mainThreadCalls.put("HistoryState.UNDO",
                (Call) (ctx, panel, mainThread) -> {
                    ((FrameOptionToolPanel) panel).onHistoryChanged(ctx.getStateModel(HistoryState.class));
                    ((FrameOptionToolPanel) panel).updateSlider();
                });

        // Both layer events share the same reaction, which is why dispatchPanelUpdates groups them
        // into one task.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST",
                (Call) (ctx, panel, mainThread) -> ((FrameOptionToolPanel) panel).onLayerListChanged());
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER",
                (Call) (ctx, panel, mainThread) -> ((FrameOptionToolPanel) panel).onLayerListChanged());

        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED",
                (Call) (ctx, panel, mainThread) -> {
                    FrameOptionToolPanel toolPanel = (FrameOptionToolPanel) panel;
                    // Returns without action when called with mainThread true; only the false case
                    // schedules attachCall.
                    if (mainThread) {
                        return;
                    }
                    ctx.callDelayed(30, toolPanel, attachCall);
                });
    }

    public static void dispatchPanelUpdates(ActionContext ctx, Object panelObj, boolean mainThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) panelObj;

        // The three events fold into one check, so a context holding both UNDO and REDO still
        // queues a single FrameHistoryTask.
        if (ctx.hasEvent("HistoryState.UNDO") || ctx.hasEvent("HistoryState.REDO") || ctx
                .hasEvent("HistoryState.HISTORY_CREATED")) {
            // This replay calls only onHistoryChanged, not the updateSlider the REDO and UNDO handlers add.
            ThreadUtils.runOnMainThread(new FrameHistoryTask(panel, ctx));
        }

        if (ctx.hasEvent("LayerListSettings.LAYER_LIST") || ctx.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new FrameLayerListTask(panel));
        }

        if (ctx.hasEvent("FrameSettings.FRAME_CONFIG")) {
            ThreadUtils.runOnMainThread(new FrameConfigTask(panel));
        }

        // Queues FrameToolStackTask, which calls callDelayed with attachCall when it runs, with no
        // mainThread check like the one in the table entry.
        if (ctx.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new FrameToolStackTask(ctx, panel));
        }
    }


    /**
     * @return the {@code SimpleCall} invoked when the tool stack changes.
     */
    public static ActionContext.SimpleCall getAttachCall() {
        return attachCall;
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
