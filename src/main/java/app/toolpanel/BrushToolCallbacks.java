/*
 * Registers how a BrushToolPanel reacts to editor events, grouped by the thread they run on. When
 * a layer touch ends, the synchronous handler does not update the panel; it schedules
 * menuEnterCall through callDelayed. Color changes refresh the color options, history events pass
 * the HistoryState to the panel, and layer list or selection changes trigger onLayerListChanged,
 * all on the main thread. initCall checks a context for each of these events and posts the
 * matching task, except touch end, which it schedules the same way the synchrony entry does.
 */
package app.toolpanel;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class BrushToolCallbacks implements CallRegistry {
    /**
     * Reads UiStateMenu from the context it receives when invoked and forwards it to
     * onLayerTouchEnd; the synchrony entry and initCall both use it, so the two paths behave the
     * same.
     */
    public static final ActionContext.SimpleCall menuEnterCall = (context, target) -> ((BrushToolPanel) target).onLayerTouchEnd(context.getStateModel(UiStateMenu.class));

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

    static {
        // Passes the panel and menuEnterCall to callDelayed with the argument 30, leaving to
        // ActionContext when onLayerTouchEnd runs.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (Call) (actionContext, target, executeOnMainThread) -> actionContext.callDelayed(30, (BrushToolPanel) target, menuEnterCall));

        mainThreadCalls.put("BrushSettings.COLOR", (Call) (actionContext, target, executeOnMainThread) -> ((BrushToolPanel) target).updateColorOptions());
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (Call) (actionContext2, target2, executeOnMainThread2) -> ((BrushToolPanel) target2).onHistoryChanged(actionContext2.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (Call) (actionContext3, target3, executeOnMainThread3) -> ((BrushToolPanel) target3).onHistoryChanged(actionContext3.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (Call) (actionContext4, target4, executeOnMainThread4) -> ((BrushToolPanel) target4).onHistoryChanged(actionContext4.getStateModel(HistoryState.class)));
        // Both layer list keys map to the same refresh, so a change to the list and a change of
        // selection are handled alike.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (Call) (actionContext5, target5, executeOnMainThread5) -> ((BrushToolPanel) target5).onLayerListChanged());
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (Call) (actionContext6, target6, executeOnMainThread6) -> ((BrushToolPanel) target6).onLayerListChanged());


        initCall = (Call) (actionContext, target, executeOnMainThread) -> {
            BrushToolPanel brushToolPanel = (BrushToolPanel) target;
            // Each check is independent, so one context can post several tasks; for a context
            // holding SELECTED_LAYER and COLOR, the layer list task is posted before the color
            // task.
            if (actionContext.hasEvent("LayerListSettings.LAYER_LIST")
                    || actionContext.hasEvent("LayerListSettings.SELECTED_LAYER")) {
                ThreadUtils.runOnMainThread(new BrushToolLayerListTask(brushToolPanel));
            }

            if (actionContext.hasEvent("HistoryState.UNDO")
                    || actionContext.hasEvent("HistoryState.REDO")
                    || actionContext.hasEvent("HistoryState.HISTORY_CREATED")
                    ) {
                ThreadUtils.runOnMainThread(new BrushToolHistoryTask(brushToolPanel, actionContext));
            }

            if (actionContext.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
                actionContext.callDelayed(30, brushToolPanel, menuEnterCall);
            }

            if (actionContext.hasEvent("BrushSettings.COLOR")) {
                ThreadUtils.runOnMainThread(new BrushToolColorTask(brushToolPanel));
            }
        };
    }
}
