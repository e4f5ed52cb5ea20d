/*
 * Carries a listener and an action context to the main thread; when run, it fetches the
 * EditorShowState from the context at that moment and passes it to onWorldTransformationChanged.
 */
package layers;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Delivers a world transformation change to the listener on the main thread.
 */
public class TransformTask extends ThreadUtils.MainThreadRunnable {
    public final WorldTransformListener listener;
    public final ActionContext actionContext;

    public TransformTask(WorldTransformListener transformAwareLayer, ActionContext actionContext) {
        this.listener = transformAwareLayer;
        this.actionContext = actionContext;
    }

    @Override
    public void run() {
        this.listener.onWorldTransformationChanged(this.actionContext.getStateModel(EditorShowState.class));
    }
}
