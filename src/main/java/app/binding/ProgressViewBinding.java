package app.binding;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Bindings for ProgressView. Start and finish of both export and loading go to updateVisibility,
 * and only export progress goes to updateProgressText.
 */
public class ProgressViewBinding implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Posts at most two tasks: one state task for any start or finish event, and one update task
     * for export progress.
     */
    public static Call initCall = ProgressViewBinding::onProgressViewStateChanged;

    static {
        // Updates triggered by the export process on the ProgressState
        mainThreadCalls.put("ProgressState.EXPORT_FINISH", ProgressViewBinding::onProgressViewExportFinished);
        // Only export reports progress updates here. Loading events reach updateVisibility alone.
        mainThreadCalls.put("ProgressState.EXPORT_PROGRESS", ProgressViewBinding::onProgressViewExportProgress);
        mainThreadCalls.put("ProgressState.EXPORT_START", ProgressViewBinding::onProgressViewExportStarted);
        // Updates triggered by the loading process on the ProgressState
        mainThreadCalls.put("ProgressState.LOADING_FINISH", ProgressViewBinding::onProgressViewLoadingFinished);
        mainThreadCalls.put("ProgressState.LOADING_START", ProgressViewBinding::onProgressViewLoadingStarted);
    }

    public static void onProgressViewStateChanged(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        final ProgressView progressView = (ProgressView) o;
        // All four events fold into one task, so a context holding several of them still calls
        // updateVisibility only once.
        if (actionContext.hasEvent("ProgressState.EXPORT_START")
                || actionContext.hasEvent("ProgressState.EXPORT_FINISH")
                || actionContext.hasEvent("ProgressState.LOADING_START")
                || actionContext.hasEvent("ProgressState.LOADING_FINISH")
        ) {
            ThreadUtils.runOnMainThread(new ProgressViewStateTask(progressView, actionContext));
        }
        // Independent of the state check. A context holding a start event and progress posts both
        // tasks, the state task first.
        if (actionContext.hasEvent("ProgressState.EXPORT_PROGRESS")) {
            ThreadUtils.runOnMainThread(new ProgressViewUpdateTask(progressView, actionContext));
        }
    }

    public static void onProgressViewExportStarted(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((ProgressView) o).updateVisibility(actionContext.getStateModel(ProgressState.class));
    }

    public static void onProgressViewExportFinished(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((ProgressView) o).updateVisibility(actionContext.getStateModel(ProgressState.class));
    }

    /**
     * updateProgressText receives the whole ProgressState, and the handler passes no separate progress value.
     */
    public static void onProgressViewExportProgress(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((ProgressView) o).updateProgressText(actionContext.getStateModel(ProgressState.class));
    }

    public static void onProgressViewLoadingStarted(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((ProgressView) o).updateVisibility(actionContext.getStateModel(ProgressState.class));
    }

    public static void onProgressViewLoadingFinished(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((ProgressView) o).updateVisibility(actionContext.getStateModel(ProgressState.class));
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
