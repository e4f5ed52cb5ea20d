/*
 * Maps the four title-bar click events to EditorActivity handlers, all of them in the main-thread
 * map. The inline and worker maps stay empty. Each entry casts the registered object and fetches
 * the state model it needs from the action context at dispatch time.
 */
package ly.img.android.pesdk.ui.activity;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import events.ActionContext;
import events.CallRegistry;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Binds EditorActivity to the title bar's clicks. The clicks are not replayed on registration,
 * so the init call does nothing.
 */
public class EditorActivityCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * An empty lambda, so registering an activity never triggers any handler.
     */
    public static Call initCall = (actionContext, o, isRevert) -> { };

    static {
        // Accept and cancel both pass UiStateMenu, so the activity can leave the current tool
        // through it.
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (actionContext, o, isRevert) ->
                ((EditorActivity) o).onAcceptClicked(actionContext.getStateModel(UiStateMenu.class)));
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (actionContext, o, isRevert) ->
                ((EditorActivity) o).onCancelClicked(actionContext.getStateModel(UiStateMenu.class)));
        mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (actionContext, o, isRevert) ->
                ((EditorActivity) o).onCloseClicked());
        // The save state is read from the context when the click is dispatched, so onSaveClicked
        // works on the handler's current EditorSaveState.
        mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (actionContext, o, isRevert) ->
                ((EditorActivity) o).onSaveClicked(actionContext.getStateModel(EditorSaveState.class)));
    }

    /**
     * These return the static maps, which are shared by every instance.
     */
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
