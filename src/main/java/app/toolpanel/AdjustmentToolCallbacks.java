/*
 * Maps event names to reactions of an AdjustmentToolPanel, grouped by the thread they must run on.
 * A revert of color adjustment settings refreshes the seek mode, and any history event (creation,
 * undo, redo) hands the current HistoryState to the panel. The static maps and initCall are shared
 * by every instance, and the getters return the fields themselves. initCall covers the same events
 * for a context that already holds them, posting the work to the main thread as tasks.
 */
package app.toolpanel;

import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentToolCallbacks implements CallRegistry {
    /**
     * Keys are event names in "Owner.EVENT" form, kept in sorted key order; the worker-thread map
     * gets no entries here.
     */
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

        // Every entry casts the target to AdjustmentToolPanel, so registering this table for any
        // other panel type fails with a ClassCastException when an event arrives.
        mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (Call) (actionContext, target, executeOnMainThread) -> ((AdjustmentToolPanel) target).updateSeekMode());

        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (Call) (actionContext2, target2, executeOnMainThread2) -> ((AdjustmentToolPanel) target2).onHistoryChanged(actionContext2.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (Call) (actionContext3, target3, executeOnMainThread3) -> ((AdjustmentToolPanel) target3).onHistoryChanged(actionContext3.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (Call) (actionContext4, target4, executeOnMainThread4) -> ((AdjustmentToolPanel) target4).onHistoryChanged(actionContext4.getStateModel(HistoryState.class)));


        initCall = (Call) (actionContext, target, executeOnMainThread) -> {
            AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) target;

            // The three history events share one task, so a context holding both UNDO and
            // HISTORY_CREATED posts it once and onHistoryChanged runs once.
            if (actionContext.hasEvent("HistoryState.UNDO")
                    || actionContext.hasEvent("HistoryState.REDO")
                    || actionContext.hasEvent("HistoryState.HISTORY_CREATED")
                    ) {
                ThreadUtils.runOnMainThread(new AdjustmentHistoryTask(adjustmentToolPanel, actionContext));
            }

            if (actionContext.hasEvent("ColorAdjustmentSettings.STATE_REVERTED")) {
                ThreadUtils.runOnMainThread(new AdjustmentRevertTask(adjustmentToolPanel));
            }
        };
    }
}
