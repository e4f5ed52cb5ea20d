/*
 * Drives a VideoState from seven event keys, all in the synchrony map, so each handler runs on the
 * calling thread and none reads from the context. A load source calls onSourceLoaded, and an
 * export start calls onExportStart. Source info and the four trim keys all call updateTrimBounds.
 * The main-thread and worker maps stay empty. initCall replays this for recorded events,
 * collapsing the five trim-related keys into one updateTrimBounds call.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.VideoState;

public class VideoStateCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    // TreeMap orders keys as strings, so iteration begins with EditorSaveState.EXPORT_START and
    // ends with TrimSettings.START_TIME; the put order here already matches that sorting.
    synchronyCalls.put("EditorSaveState.EXPORT_START", (context, eventSender, changes) -> VideoStateCalls.applyExportStart(context, eventSender, changes));

    synchronyCalls.put("LoadSettings.SOURCE", (context, eventSender, changes) -> VideoStateCalls.applySource(context, eventSender, changes));

    // Source info and the four trim keys all lead to updateTrimBounds. A new key mapped to it also has to be
    // added to the condition in applyInit.
    synchronyCalls.put("LoadState.SOURCE_INFO", (context, eventSender, changes) -> VideoStateCalls.applySourceInfo(context, eventSender, changes));

    synchronyCalls.put("TrimSettings.END_TIME", (context, eventSender, changes) -> VideoStateCalls.applyTrimEndTime(context, eventSender, changes));

    synchronyCalls.put("TrimSettings.MAX_TIME", (context, eventSender, changes) -> VideoStateCalls.applyTrimMaxTime(context, eventSender, changes));

    synchronyCalls.put("TrimSettings.MIN_TIME", (context, eventSender, changes) -> VideoStateCalls.applyTrimMinTime(context, eventSender, changes));

    synchronyCalls.put("TrimSettings.START_TIME", (context, eventSender, changes) -> VideoStateCalls.applyTrimStartTime(context, eventSender, changes));

  }

  static {
    // Assigned before the initCall declaration below. Static initializers run in textual order, so
    // that bare declaration leaves this value in place.
    initCall = (context, eventSender, changes) -> VideoStateCalls.applyInit(context, eventSender, changes);
  }

  public static void applyExportStart(final ActionContext context, final Object eventSender,
      final boolean changes) {
    // The sender must be a VideoState. Any other type fails at this cast with ClassCastException.
    VideoState state = (VideoState) eventSender;
    state.onExportStart();
  }

  public static void applySource(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    state.onSourceLoaded();
  }

  public static void applySourceInfo(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    // Each call of this handler, or of the four trim handlers with the same body, runs
    // updateTrimBounds once. applyInit runs it at most once, however many of the five events are
    // recorded.
    state.updateTrimBounds();
  }

  public static void applyTrimEndTime(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    state.updateTrimBounds();
  }

  public static void applyTrimMaxTime(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    state.updateTrimBounds();
  }

  public static void applyTrimMinTime(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    state.updateTrimBounds();
  }

  public static void applyTrimStartTime(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    state.updateTrimBounds();
  }

  /**
   * Replays handlers for events already in the context in a fixed order: onSourceLoaded, then
   * updateTrimBounds, then onExportStart. updateTrimBounds runs once even if several of its five
   * events are recorded.
   */
  public static void applyInit(final ActionContext context, final Object eventSender,
      final boolean changes) {
    VideoState state = (VideoState) eventSender;
    // Runs before updateTrimBounds, so at init the bounds are computed after onSourceLoaded has
    // returned.
    if (context.hasEvent("LoadSettings.SOURCE")) {
      state.onSourceLoaded();
    }

    // This must list the same five keys that map to updateTrimBounds above, or the init path and live dispatch
    // diverge.
    if (context.hasEvent("TrimSettings.START_TIME") || context.hasEvent("TrimSettings.END_TIME") || context.hasEvent(
        "TrimSettings.MIN_TIME") || context.hasEvent("TrimSettings.MAX_TIME") || context.hasEvent(
        "LoadState.SOURCE_INFO")) {
      state.updateTrimBounds();
    }

    // Checked last, so at init onExportStart runs after onSourceLoaded and updateTrimBounds have
    // finished.
    if (context.hasEvent("EditorSaveState.EXPORT_START")) {
      state.onExportStart();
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
