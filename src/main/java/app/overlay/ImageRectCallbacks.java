/*
 * Routes the image-rectangle event to a ColorPipetteLayer, passing it the editor show state read
 * from the event context. The synchrony table and the init call both reach onImageRectChanged,
 * while the main-thread and worker tables stay empty.
 */
package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * Event dispatch table for {@link ColorPipetteLayer}.
 */
public class ImageRectCallbacks implements CallRegistry {

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls;
    public static final TreeMap<String, Call> workerThreadCalls;

    static {
        synchronyCalls.put("EditorShowState.IMAGE_RECT", ImageRectCallbacks::applyImageRect);
        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();
    }

    /**
     * The layer argument is cast unchecked, so using this table with another layer type fails with
     * ClassCastException.
     */
    public static void applyImageRect(ActionContext event, Object layer, boolean sourceChanged) {
        ((ColorPipetteLayer) layer).onImageRectChanged(event.getStateModel(EditorShowState.class));
    }

    public static Call initCall = ImageRectCallbacks::applyImageRectIfChanged;

    /**
     * Unlike applyImageRect, this first checks that the context contains the IMAGE_RECT name, so a
     * context without it leaves the layer untouched.
     */
    public static void applyImageRectIfChanged(ActionContext event, Object layer, boolean sourceChanged) {

        ColorPipetteLayer brushLayer = (ColorPipetteLayer) layer;

        if (event.hasEvent("EditorShowState.IMAGE_RECT")) {
            brushLayer.onImageRectChanged(event.getStateModel(EditorShowState.class));
        }
    }


    /**
     * Returns the shared static reference, so every instance hands out the same Call.
     */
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
}
