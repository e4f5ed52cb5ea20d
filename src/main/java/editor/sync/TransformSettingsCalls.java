/*
 * Hands the current LoadState to a TransformSettings through onSourceInfo when source info
 * arrives. The live handler is in the main-thread map and calls onSourceInfo directly. The init
 * call, applyLoadStateOnMainThread, posts a TransformSettingsTask that does the same lookup and
 * call on the main thread. The synchrony and worker maps stay empty.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformSettingsCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    mainThreadCalls.put("LoadState.SOURCE_INFO", (context, eventSender, changes) -> TransformSettingsCalls.applyLoadState(context, eventSender, changes));

  }

  static {
    // Unlike the other registries, the init handler here is named applyLoadStateOnMainThread. A
    // rename must be made in this lambda too, since it is the only reference to that method in
    // this class.
    initCall = (context, eventSender, changes) -> TransformSettingsCalls.applyLoadStateOnMainThread(context, eventSender, changes);
  }

  public static void applyLoadState(final ActionContext context, final Object eventSender, final boolean changes) {
    TransformSettings settings = (TransformSettings) eventSender;
    LoadState loadState = context.getStateModel(LoadState.class);
    settings.onSourceInfo(loadState);
  }

  public static void applyLoadStateOnMainThread(final ActionContext context, final Object eventSender, final boolean changes) {
    TransformSettings settings = (TransformSettings) eventSender;
    // If no SOURCE_INFO event is recorded, no task is posted and LoadState is never read.
    if (context.hasEvent("LoadState.SOURCE_INFO")) {
      ThreadUtils.runOnMainThread(new TransformSettingsTask(settings,context));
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
