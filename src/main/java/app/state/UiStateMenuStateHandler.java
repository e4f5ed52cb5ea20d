/*
 * Forwards tool-stack changes of the UiStateMenu model to a UiState target. The handler sits in
 * the synchronous map under the tool-stack event name, yet acts only when isSynchron is false. The
 * init call checks whether the ActionContext already holds that event and, if so, applies the
 * change at once. Maps and the init call are static and shared by every instance; the main-thread
 * and worker-thread maps stay empty.
 */
package app.state;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * @see CallRegistry
 */
public class UiStateMenuStateHandler implements CallRegistry {

    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<String, CallRegistry.Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<String, Call>();

    public static CallRegistry.Call initCall = null;

    static {
        /**
         * Calls on the synchron thread registration block
         */
        synchronyCalls.put("UiStateMenu.TOOL_STACK_CHANGED", UiStateMenuStateHandler::applyToolStack);
    }

    static {
        /**
         * Init call registration block
         */

        initCall = UiStateMenuStateHandler::checkToolStack;
    }

    /**
     * Unchecked cast: a target that is not a UiState throws ClassCastException; with isSynchron
     * true nothing happens.
     */
    public static void applyToolStack(ActionContext actionContext, Object target, boolean isSynchron) {
        UiState state = (UiState) target;
        if (!isSynchron) {
            state.onToolStackChanged(actionContext.getStateModel(UiStateMenu.class));
        }
    }

    /**
     * Unlike the layer-list init call, this runs onToolStackChanged directly on the calling thread rather than
     * posting it to the main thread.
     */
    public static void checkToolStack(ActionContext actionContext, Object target, boolean isSynchron) {
        UiState state = (UiState) target;
        // Without the event in the context the init call is a no-op.
        if (actionContext.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            state.onToolStackChanged(actionContext.getStateModel(UiStateMenu.class));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public CallRegistry.Call getInitCall() {
        // Non-null once class loading has run the second static block, since initCall is assigned
        // there.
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
