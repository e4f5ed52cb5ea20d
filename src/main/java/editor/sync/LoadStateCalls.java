/*
 * Feeds the current EditorShowState to a LoadState through onEditorShowStateReady when the editor
 * becomes ready or the load source changes. Both live entries sit in the synchrony map and do
 * identical work. The init replay does that work at most once when either event is already
 * recorded. Nothing here is posted to another thread, and each path looks up EditorShowState fresh
 * when called.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Routes ready and source events to a LoadState on the dispatching thread. Both keys lead to the
 * same onEditorShowStateReady update with the current EditorShowState.
 */
public class LoadStateCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    synchronyCalls.put("EditorShowState.IS_READY", (context, eventSender, changes) -> LoadStateCalls.applyIsReady(context, eventSender, changes));

    // Has the same body as the IS_READY handler, so either event on its own triggers the update.
    synchronyCalls.put("LoadSettings.SOURCE", (context, eventSender, changes) -> LoadStateCalls.applySource(context, eventSender, changes));

  }

  static {
    initCall = (context, eventSender, changes) -> LoadStateCalls.applyInit(context, eventSender, changes);
  }

  public static void applyIsReady(final ActionContext context, final Object eventSender, final boolean changes) {
    // The sender must be a LoadState. A different type throws ClassCastException at this cast.
    LoadState state = (LoadState) eventSender;
    EditorShowState editorShowState = context.getStateModel(EditorShowState.class);
    state.onEditorShowStateReady(editorShowState);
  }

  public static void applySource(final ActionContext context, final Object eventSender, final boolean changes) {
    LoadState state = (LoadState) eventSender;
    EditorShowState editorShowState = context.getStateModel(EditorShowState.class);
    state.onEditorShowStateReady(editorShowState);
  }

  /**
   * onEditorShowStateReady runs once even if both events are recorded. The EditorShowState lookup
   * stays inside the branch, so it is skipped when neither event is present.
   */
  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    LoadState state = (LoadState) eventSender;
    // The check short-circuits: if IS_READY is recorded, the SOURCE check is skipped.
    if (context.hasEvent("EditorShowState.IS_READY") || context.hasEvent("LoadSettings.SOURCE")) {
      EditorShowState editorShowState = context.getStateModel(EditorShowState.class);
      state.onEditorShowStateReady(editorShowState);
    }
  }

  public static Call initCall;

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
