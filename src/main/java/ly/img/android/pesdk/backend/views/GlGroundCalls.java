/*
 * Routes editor state events to the GlGround view. Each event name maps to a handler that casts
 * the registered object to GlGround and calls the matching method. The handler reads any state
 * model it needs from the action context. Handlers in synchronyCalls run on the dispatching
 * thread, handlers in mainThreadCalls run on the main thread, and workerThreadCalls stays empty.
 * When a view is registered, initCall runs replay, which brings the view up to date with every
 * event the context already holds. It runs the inline handlers directly and bundles the
 * main-thread handlers into one posted runnable.
 */
package ly.img.android.pesdk.backend.views;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The handlers of GlGround, by the threads their annotations name: AnyThread and unmarked ones run
 * inline, MainThread ones are posted. PAUSE and RESUME are not replayed and skip reverts.
 */
public class GlGroundCalls implements CallRegistry {
    /**
     * Keys have the form "StateClass.EVENT". TRANSFORMATION appears here and in mainThreadCalls,
     * so one such event refreshes the preview inline and also updates the transformation on the
     * main thread.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    /**
     * Each handler here makes a single view call. replay groups the same four calls into one
     * runnable.
     */
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    /**
     * GlGround has no worker-thread handlers. The map stays empty, but the getter still returns it
     * rather than null.
     */
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Assigned in the static block, after both maps are filled.
     */
    public static Call initCall;

    static {
        // Four separate events lead to the same preview refresh. LAYER_LIST also leads to it,
        // through its two-step handler below.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (context, view, isRevert) -> ((GlGround) view).onPreviewChanged());
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (context, view, isRevert) -> ((GlGround) view).onPreviewChanged());
        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", (context, view, isRevert) -> ((GlGround) view).onPreviewChanged());
        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", (context, view, isRevert) -> ((GlGround) view).onPreviewChanged());
        // onPreviewChanged and updateLayerSizes both handle the layer list.
        synchronyCalls.put("LayerListSettings.LAYER_LIST", (context, view, isRevert) -> {
            ((GlGround) view).onPreviewChanged();
            ((GlGround) view).updateLayerSizes();
        });
        // The colour is not carried by the event. The handler reads the current LayerListSettings
        // from the context at dispatch time.
        synchronyCalls.put("LayerListSettings.BACKGROUND_COLOR", (context, view, isRevert) -> ((GlGround) view).onBackgroundColorChanged(context.getStateModel(LayerListSettings.class)));
        synchronyCalls.put("LoadState.SOURCE_INFO", (context, view, isRevert) -> ((GlGround) view).onSourceInfoChanged(context.getStateModel(LoadState.class)));
        synchronyCalls.put("EditorShowState.PAUSE", (context, view, isRevert) -> {
            if (!isRevert) {
                ((GlGround) view).onShowStatePause();
            }
        });
        synchronyCalls.put("EditorShowState.RESUME", (context, view, isRevert) -> {
            if (!isRevert) {
                ((GlGround) view).onShowStateResume();
            }
        });

        mainThreadCalls.put("EditorShowState.STAGE_OVERLAP", (context, view, isRevert) -> ((GlGround) view).onStageOverlap());
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (context, view, isRevert) -> ((GlGround) view).onTransformationChanged(context.getStateModel(EditorShowState.class)));
        mainThreadCalls.put("EditorShowState.PREVIEW_IS_READY", (context, view, isRevert) -> ((GlGround) view).onPreviewReady());
        mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", (context, view, isRevert) -> ((GlGround) view).invalidate());

        // Bound as a method reference so it has the same (context, view, isRevert) shape as every
        // other call. replay never reads isRevert.
        initCall = GlGroundCalls::replay;
    }

    /**
     * Runs the handlers of the events already seen: the inline ones here, the main-thread ones
     * posted.
     */
    public static void replay(ActionContext context, Object view, boolean isRevert) {
        // Registering any type other than GlGround fails here with a ClassCastException.
        GlGround ground = (GlGround) view;
        // Five events are checked together, so onPreviewChanged runs at most once per replay. Live
        // dispatch calls it once per event.
        if (context.hasEvent("EditorShowState.TRANSFORMATION") || context.hasEvent("EditorShowState.PREVIEW_DIRTY")
                || context.hasEvent("LayerListSettings.LAYER_LIST") || context.hasEvent("LayerListSettings.PREVIEW_DIRTY")
                || context.hasEvent("TransformSettings.CROP_RECT_TRANSLATE")) {
            ground.onPreviewChanged();
        }
        if (context.hasEvent("LayerListSettings.BACKGROUND_COLOR")) {
            ground.onBackgroundColorChanged(context.getStateModel(LayerListSettings.class));
        }
        if (context.hasEvent("LoadState.SOURCE_INFO")) {
            ground.onSourceInfoChanged(context.getStateModel(LoadState.class));
        }
        // This comes after onPreviewChanged, which keeps the same order as the LAYER_LIST handler.
        if (context.hasEvent("LayerListSettings.LAYER_LIST")) {
            ground.updateLayerSizes();
        }
        // Nothing is posted unless at least one of the four main-thread events is present.
        if (context.hasEvent("EditorShowState.STAGE_OVERLAP") || context.hasEvent("EditorShowState.TRANSFORMATION")
                || context.hasEvent("EditorShowState.PREVIEW_IS_READY") || context.hasEvent("EditorShowState.UI_OVERLAY_INVALID")) {
            // The four calls run in a fixed order inside one runnable. The context is checked
            // again when the runnable runs, and EditorShowState is read at that moment.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    if (context.hasEvent("EditorShowState.STAGE_OVERLAP")) {
                        ground.onStageOverlap();
                    }
                    if (context.hasEvent("EditorShowState.TRANSFORMATION")) {
                        ground.onTransformationChanged(context.getStateModel(EditorShowState.class));
                    }
                    if (context.hasEvent("EditorShowState.PREVIEW_IS_READY")) {
                        ground.onPreviewReady();
                    }
                    if (context.hasEvent("EditorShowState.UI_OVERLAY_INVALID")) {
                        ground.invalidate();
                    }
                }
            });
        }
    }

    /**
     * All three getters return the shared static maps, so every instance of this class exposes the
     * same handlers.
     */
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
