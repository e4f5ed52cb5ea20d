package app.binding;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event bindings for a TrimSlider. Keys are event names, and each handler receives the slider as
 * the Object argument.
 */
public class TrimSliderBinding implements CallRegistry {
    /**
     * Empty, so no handler for the slider runs synchronously or on a worker thread.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Checks which events the context already holds and posts the matching slider calls through
     * ThreadUtils.runOnMainThread.
     */
    public static Call initCall = TrimSliderBinding::onVideoStateChanged;

    static {
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", TrimSliderBinding::onVideoListChanged);
        // The list-change and start-time events both end in onVideoListChanged, so either one
        // refreshes the same slider state.
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_START_TIME", TrimSliderBinding::onVideoStartTimeChanged);
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", TrimSliderBinding::onPresentationTimeChanged);
    }

    public static void onVideoStateChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        final TrimSlider trimSlider = (TrimSlider)o;
        if (actionContext.hasEvent("VideoState.PRESENTATION_TIME")) {
            ThreadUtils.runOnMainThread(new TrimSliderPresentationTask(trimSlider));
        }
        // This check is independent of the one above. A context holding both groups posts two
        // tasks, the presentation task first.
        if (actionContext.hasEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED") || actionContext.hasEvent("VideoCompositionSettings.VIDEO_START_TIME")) {
            ThreadUtils.runOnMainThread(new TrimSliderRangeTask(trimSlider));
        }
    }

    public static void onVideoListChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((TrimSlider)o).onVideoListChanged();
    }

    public static void onVideoStartTimeChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((TrimSlider)o).onVideoListChanged();
    }

    public static void onPresentationTimeChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((TrimSlider)o).onPresentationTimeChanged();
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
