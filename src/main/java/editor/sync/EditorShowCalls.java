/*
 * Keeps an EditorShowState in step with transform and load events by mapping event names to static
 * handlers. Each handler casts the sender to EditorShowState and reads any model it needs from the
 * ActionContext when it runs. A revert is not applied at once: revertTransform schedules
 * updateCall through callDelayed, and only that later call runs onTransformationReverted. Rotation
 * and flip both end in resetTransformation, and size and source info both end in
 * onLoadStateChanged. initCall replays the same work for events the context already holds, so a
 * handler added to a map needs a matching hasEvent branch in applyInit.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorShowCalls implements CallRegistry {
  /**
   * Two-argument form used only for the delayed revert. Because it is a static final lambda,
   * revertTransform and applyInit pass the same instance to callDelayed.
   */
  public static final ActionContext.SimpleCall updateCall = (context, eventSender) -> updateEditorState(context, eventSender);
  /**
   * TreeMap keeps keys in ascending string order whatever the insertion order, and a second put
   * under the same key replaces the first handler. The getters hand out these static maps
   * themselves, so a change to them is seen through every instance of this registry.
   */
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    synchronyCalls.put("TransformSettings.STATE_REVERTED", (context, eventSender, changes) -> EditorShowCalls.revertTransform(context, eventSender, changes));

  }

  static {
    mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", (context, eventSender, changes) -> EditorShowCalls.applyHorizontalFlip(context, eventSender, changes));

    mainThreadCalls.put("TransformSettings.ROTATION", (context, eventSender, changes) -> EditorShowCalls.applyRotation(context, eventSender, changes));

  }

  static {
    workerThreadCalls.put("EditorShowState.CHANGE_SIZE", (context, eventSender, changes) -> EditorShowCalls.applyChangeSizeState(context, eventSender, changes));

    workerThreadCalls.put("LoadState.SOURCE_INFO", (context, eventSender, changes) -> EditorShowCalls.applySourceInfoState(context, eventSender, changes));

  }

  static {
    // Assigning a static field above its declaration is legal. Static initializers run in textual
    // order, and the initCall declaration has no initializer, so it does not overwrite this
    // lambda. Giving that declaration an initializer would replace the value set here.
    initCall = (context, eventSender, changes) -> EditorShowCalls.applyInit(context, eventSender, changes);
  }

  public static void updateEditorState(final ActionContext context, final Object eventSender) {
    EditorShowState state = (EditorShowState) eventSender;
    state.onTransformationReverted();
  }

  public static void revertTransform(final ActionContext context, final Object eventSender, final boolean changes) {
    EditorShowState state = (EditorShowState) eventSender;
    // Nothing about the state changes now. The revert takes effect only when updateCall later runs
    // with this same state as sender.
    context.callDelayed(30, state, updateCall);
  }

  /**
   * Identical to applyRotation. Both pass the current TransformSettings to resetTransformation.
   */
  public static void applyHorizontalFlip(final ActionContext context, final Object eventSender, final boolean changes) {
    EditorShowState state = (EditorShowState) eventSender;
    TransformSettings transformSettings = context.getStateModel(TransformSettings.class);
    state.resetTransformation(transformSettings);
  }

  public static void applyRotation(final ActionContext context, final Object eventSender, final boolean changes) {
    EditorShowState state = (EditorShowState) eventSender;
    TransformSettings transformSettings = context.getStateModel(TransformSettings.class);
    state.resetTransformation(transformSettings);
  }

  public static void applyChangeSizeState(final ActionContext context, final Object eventSender, final boolean changes) {
    EditorShowState state = (EditorShowState) eventSender;
    LoadState loadState = context.getStateModel(LoadState.class);
    // LoadState is looked up on every call, so a repeated CHANGE_SIZE event passes whatever
    // LoadState holds at that moment.
    state.onLoadStateChanged(loadState);
  }

  /**
   * Identical to applyChangeSizeState. Both pass the current LoadState to onLoadStateChanged.
   */
  public static void applySourceInfoState(final ActionContext context, final Object eventSender, final boolean changes) {
    EditorShowState state = (EditorShowState) eventSender;
    LoadState loadState = context.getStateModel(LoadState.class);
    state.onLoadStateChanged(loadState);
  }

  /**
   * Replays handlers for events already in the context. Each group fires once, even when both of
   * its events are present. resetTransformation is posted to the main thread. onLoadStateChanged
   * runs inline on the calling thread rather than on a worker. The revert update is delayed as in revertTransform.
   */
  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    EditorShowState state = (EditorShowState) eventSender;
    if (context.hasEvent("TransformSettings.ROTATION") || context.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
      // The task reads TransformSettings when it runs, not when it is posted, so it sees the model
      // as it stands at that moment on the main thread.
      ThreadUtils.runOnMainThread(new EditorShowTask(state,context));
    }

    if (context.hasEvent("EditorShowState.CHANGE_SIZE") || context.hasEvent("LoadState.SOURCE_INFO")) {
      LoadState loadState = context.getStateModel(LoadState.class);
      state.onLoadStateChanged(loadState);
    }

    if (context.hasEvent("TransformSettings.STATE_REVERTED")) {
      // Uses the same delay and the same updateCall as revertTransform, so an init replay and a
      // live revert take the same path.
      context.callDelayed(30, state, updateCall);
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
