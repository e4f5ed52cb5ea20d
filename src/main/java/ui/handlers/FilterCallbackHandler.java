/*
 * Keeps an ImageFilterViewHolder in step with FilterSettings. The one main-thread entry, keyed
 * "FilterSettings.INTENSITY", passes the current FilterSettings model to the holder. initCall
 * posts a FilterUpdateTask that does the same when the context already holds that event. The other
 * two maps stay empty, and the getters return the shared static maps.
 */
package ui.handlers;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/** Handler for the ImageFilterViewHolder. On changes the content of the holder will be updated. */
public class FilterCallbackHandler implements CallRegistry {

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("FilterSettings.INTENSITY", (context, holder, changed) -> onIntensityChanged(context, holder, changed));

    }

    /**
     * The model is looked up from the context at call time, not captured when the entry is
     * registered.
     */
    public static void onIntensityChanged(final ActionContext context, Object holder, boolean changed) {
        ((ImageFilterViewHolder) holder).onValueChanged(context.getStateModel(FilterSettings.class));
    }

    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    public static Call initCall;

    static {
        initCall = (context, holder, first) -> FilterCallbackHandler.onInit(context, holder, first);
    }

    /**
     * Posting a FilterUpdateTask defers both the model lookup and the holder update until the task
     * runs on the main thread.
     */
    public static void onInit(ActionContext context, Object holder, boolean first) {
        ImageFilterViewHolder filterHolder = (ImageFilterViewHolder) holder;
        if (context.hasEvent("FilterSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new FilterUpdateTask(filterHolder, context));
        }
    }

    @Override
    public @NonNull Call getInitCall() {
        return initCall;
    }

    @Override
    public @NonNull Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public @NonNull Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public @NonNull Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
