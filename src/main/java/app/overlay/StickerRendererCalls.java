package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Updates a sticker renderer on the main thread when the world transformation changes.
 */
public class StickerRendererCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (context, renderer, isRevert) ->
                ((StickerRenderer) renderer).onWorldTransformationChanged(context.getStateModel(EditorShowState.class)));
        initCall = (context, renderer, isRevert) -> {
            if (context.hasEvent("EditorShowState.TRANSFORMATION")) {
                ThreadUtils.runOnMainThread(() -> ((StickerRenderer) renderer).onWorldTransformationChanged(context.getStateModel(EditorShowState.class)));
            }
        };
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }
}
