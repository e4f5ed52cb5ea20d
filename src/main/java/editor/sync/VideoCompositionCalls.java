/*
 * Tells a VideoCompositionSettings about source changes through two separate signals. A new load
 * source calls onSourceChanged on the calling thread from the synchrony map. New source info calls
 * onSourceInfoChanged from the main-thread map. Neither reads anything from the context. The init
 * replay checks each event on its own, so both can fire, and it keeps each on its own thread.
 */
package editor.sync;

import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.ActionContext;

public class VideoCompositionCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    synchronyCalls.put("LoadSettings.SOURCE", (context, eventSender, changes) -> VideoCompositionCalls.applyLoadSettings(context, eventSender, changes));

  }

  static {
    mainThreadCalls.put("LoadState.SOURCE_INFO", (context, eventSender, changes) -> VideoCompositionCalls.applyLoadStateInfo(context, eventSender, changes));

  }

  static {
    initCall = (context, eventSender, changes) -> VideoCompositionCalls.applyInit(context, eventSender, changes);
  }

  public static void applyLoadSettings(final ActionContext context, final Object eventSender, final boolean changes) {
    VideoCompositionSettings settings = (VideoCompositionSettings) eventSender;
    settings.onSourceChanged();
  }

  public static void applyLoadStateInfo(final ActionContext context, final Object eventSender, final boolean changes) {
    VideoCompositionSettings settings = (VideoCompositionSettings) eventSender;
    settings.onSourceInfoChanged();
  }

  /**
   * Replays both handlers for events already in the context, each on its own thread. onSourceChanged runs
   * inline, while onSourceInfoChanged is posted to the main thread and may run after this returns.
   */
  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    VideoCompositionSettings settings = (VideoCompositionSettings) eventSender;
    // Checked first, so when both events are recorded, onSourceChanged has already returned before
    // the main-thread task is posted.
    if (context.hasEvent("LoadSettings.SOURCE")) {
      settings.onSourceChanged();
    }

    if (context.hasEvent("LoadState.SOURCE_INFO")) {
      // The task holds only the settings; unlike the EditorShow and TransformSettings tasks, it
      // needs no context.
      ThreadUtils.runOnMainThread(new VideoCompositionTask(settings));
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
