/*
 * Routes two state events to a UiStateMenu target. A change of the selected layer makes the menu
 * re-read the LayerListSettings model, and a change of the load source resets its tool stack. The
 * main-thread map binds each event name to a handler, and the init call checks which of the two
 * events the ActionContext already holds and posts the same work to the main thread itself. All
 * maps and the init call are static, so every instance returns the same shared objects, and the
 * synchronous and worker-thread maps stay empty.
 */
package app.state;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * @see CallRegistry
 */
public class LayerListStateHandler implements CallRegistry {

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<String, CallRegistry.Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<String, Call>();

    /**
     * Null until the second static block runs; static blocks run in source order during class
     * loading, so getInitCall sees the assigned method reference.
     */
    public static CallRegistry.Call initCall = null;

    static {
        /**
         * Calls on the main thread registration block
         */
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", LayerListStateHandler::selectLayer);
        // Event names are plain string keys, so a key spelled differently from the name the
        // dispatcher uses would silently never match.
        mainThreadCalls.put("LoadSettings.SOURCE", LayerListStateHandler::refreshMenu);
    }

    static {
        /**
         * Init call registration block
         */

        initCall = LayerListStateHandler::dispatchMenuUpdates;
    }

    /**
     * The target is cast without a check, so a target that is not a UiStateMenu throws
     * ClassCastException; when isSynchron is true the handler does nothing.
     */
    public static void selectLayer(ActionContext actionContext, Object target, boolean isSynchron) {
        UiStateMenu menu = (UiStateMenu) target;
        if (!isSynchron) {
            menu.onSelectedLayerChanged(actionContext.getStateModel(LayerListSettings.class));
        }
    }

    public static void refreshMenu(ActionContext actionContext, Object target, boolean isSynchron) {
        UiStateMenu menu = (UiStateMenu) target;
        if (!isSynchron) {
            menu.resetToolStack();
        }
    }

    /**
     * If both events are present, two separate runnables are posted: the tool-stack reset first,
     * then the selection update.
     */
    public static void dispatchMenuUpdates(ActionContext actionContext, Object target, boolean isSynchron) {
        UiStateMenu menu = (UiStateMenu) target;
        if (actionContext.hasEvent("LoadSettings.SOURCE")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    menu.resetToolStack();
                }
            });
        }
        if (actionContext.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The model is fetched when the runnable runs on the main thread, not when it
                    // is posted.
                    menu.onSelectedLayerChanged(actionContext.getStateModel(LayerListSettings.class));
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public CallRegistry.Call getInitCall() {
        // Returns the shared static reference rather than a per-instance copy.
        return initCall;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
