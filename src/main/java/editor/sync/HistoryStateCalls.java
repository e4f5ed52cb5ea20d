/*
 * Clears a HistoryState when the load source changes. The live entry sits in the main-thread map
 * and calls reset directly. The init replay posts a HistoryStateTask, so reset still happens on
 * the main thread. reset takes no input from the context, so only the presence of the source event
 * matters.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryStateCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    // This is the only entry, so the synchrony and worker maps stay empty for this registry.
    mainThreadCalls.put("LoadSettings.SOURCE", (context, eventSender, changes) -> HistoryStateCalls.applySource(context, eventSender, changes));

  }

  static {
    initCall = (context, eventSender, changes) -> HistoryStateCalls.applyInit(context, eventSender, changes);
  }

  public static void applySource(final ActionContext context, final Object eventSender, final boolean changes) {
    // The sender must be a HistoryState. Any other type makes this cast throw ClassCastException
    // before reset is reached.
    HistoryState state = (HistoryState) eventSender;
    state.reset();
  }

  /**
   * Posts reset to the main thread instead of calling it, matching the main-thread map entry. It may
   * therefore run after this method returns.
   */
  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    HistoryState state = (HistoryState) eventSender;
    if (context.hasEvent("LoadSettings.SOURCE")) {
      ThreadUtils.runOnMainThread(new HistoryStateTask(state));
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
