/*
 * Pushes the current EditorShowState image rectangle into a LayerListSettings. The IMAGE_RECT
 * handler lives in the main-thread map and runs updateImageRect directly. The init replay instead
 * posts a LayerListTask, which does the same lookup and update when it runs on the main thread.
 * Only the image-rect event is handled, so the other two maps stay empty.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerListCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    mainThreadCalls.put("EditorShowState.IMAGE_RECT", (context, eventSender, changes) -> LayerListCalls.applyImageRect(context, eventSender, changes));

  }

  static {
    initCall = (context, eventSender, changes) -> LayerListCalls.applyInit(context, eventSender, changes);
  }

  public static void applyImageRect(final ActionContext context, final Object eventSender,
      final boolean changes) {
    LayerListSettings settings = (LayerListSettings) eventSender;
    // EditorShowState is read at call time, so updateImageRect always gets the current model.
    EditorShowState editorShowState = context.getStateModel(EditorShowState.class);
    settings.updateImageRect(editorShowState);
  }

  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    LayerListSettings settings = (LayerListSettings) eventSender;
    // If the context has no IMAGE_RECT event, nothing is posted. If one is present, the task
    // captures the context rather than the model, so the lookup happens later.
    if (context.hasEvent("EditorShowState.IMAGE_RECT")) {
      ThreadUtils.runOnMainThread(new LayerListTask(settings,context));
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
