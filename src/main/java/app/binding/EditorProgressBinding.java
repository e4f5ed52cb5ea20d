package app.binding;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Bindings for EditorRootView. Export events go to a and loading events go to b, each with the
 * context's ProgressState.
 */
public class EditorProgressBinding implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Posts tasks instead of calling the view, so a and b run through ThreadUtils.runOnMainThread.
     */
    public static Call initCall = EditorProgressBinding::onEditorProgressStateChanged;

    static {
        // Updates triggered by the export process on the ProgressState
        mainThreadCalls.put("ProgressState.EXPORT_FINISH", EditorProgressBinding::onEditorExportFinished);
        // TreeMap keeps its keys sorted, so the order of these put calls has no effect on
        // iteration order.
        mainThreadCalls.put("ProgressState.EXPORT_START", EditorProgressBinding::onEditorExportStarted);
        // Updates triggered by the loading process on the ProgressState
        mainThreadCalls.put("ProgressState.LOADING_FINISH", EditorProgressBinding::onEditorLoadingFinished);
        mainThreadCalls.put("ProgressState.LOADING_START", EditorProgressBinding::onEditorLoadingStarted);
    }

    public static void onEditorProgressStateChanged(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        final EditorRootView editorRootView = (EditorRootView) o;
        // Start and finish share one task. A context holding both still posts only one export
        // task.
        if (actionContext.hasEvent("ProgressState.EXPORT_START")
                || actionContext.hasEvent("ProgressState.EXPORT_FINISH")
        ) {
            ThreadUtils.runOnMainThread(new EditorExportTask(editorRootView, actionContext));
        }
        // Independent of the export check. A context holding export and loading events posts two
        // tasks, export first.
        if (actionContext.hasEvent("ProgressState.LOADING_START")
                || actionContext.hasEvent("ProgressState.LOADING_FINISH")
        ) {
            ThreadUtils.runOnMainThread(new EditorLoadingTask(editorRootView, actionContext));
        }
    }

    /**
     * Start and finish both hand the same ProgressState to a, and the handler itself does not tell
     * the two phases apart.
     */
    public static void onEditorExportStarted(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((EditorRootView) o).onExportStateChanged(actionContext.getStateModel(ProgressState.class));
    }

    public static void onEditorExportFinished(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((EditorRootView) o).onExportStateChanged(actionContext.getStateModel(ProgressState.class));
    }

    public static void onEditorLoadingStarted(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((EditorRootView) o).onLoadingStateChanged(actionContext.getStateModel(ProgressState.class));
    }

    public static void onEditorLoadingFinished(
            final ActionContext actionContext,
            final Object o,
            final boolean isRevert
    ) {
        ((EditorRootView) o).onLoadingStateChanged(actionContext.getStateModel(ProgressState.class));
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
