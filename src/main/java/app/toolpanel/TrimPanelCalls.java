/*
 * Connects nine history, trim and video events to a VideoCompositionTrimToolPanel, all of them
 * through the main-thread map; the synchronous and worker-thread maps stay empty. The handlers
 * make one of two panel calls. History, mute, video start and video stop events call onMenuChanged
 * with the context's current HistoryState. Start time, end time and presentation time events call
 * updateTimeLabels. initTrimPanel replays each group with at most one runnable posted to the main
 * thread, however many events of that group the context holds.
 */
package app.toolpanel;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event handlers of {@link VideoCompositionTrimToolPanel}, grouped by the thread they run on.
 */
public class TrimPanelCalls implements CallRegistry {

  public static final TreeMap<String, Call> synchronyCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCallMap = new TreeMap<>();
  /**
   * Casts its target, so it must only be dispatched to a VideoCompositionTrimToolPanel.
   */
  public static Call initCall = (operator, mutable, reflow) -> initTrimPanel(operator, (VideoCompositionTrimToolPanel) mutable, reflow);

  static {
    // The same panel method serves several keys, so adding an event to one group means adding it
    // both here and to the matching condition in initTrimPanel.
    mainThreadCallMap.put("HistoryState.HISTORY_CREATED", (Call) (operator, mutable, reflow) -> onTrimHistoryCreated(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("HistoryState.REDO", (Call) (operator, mutable, reflow) -> onTrimRedo(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("HistoryState.UNDO", (Call) (operator, mutable, reflow) -> onTrimUndo(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("TrimSettings.END_TIME", (Call) (operator, mutable, reflow) -> onTrimEndTimeChanged(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("TrimSettings.MUTE_STATE", (Call) (operator, mutable, reflow) -> onTrimMuteChanged(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("TrimSettings.START_TIME", (Call) (operator, mutable, reflow) -> onTrimStartTimeChanged(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("VideoState.PRESENTATION_TIME", (Call) (operator, mutable, reflow) -> onPresentationTimeChanged(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("VideoState.VIDEO_START", (Call) (operator, mutable, reflow) -> onVideoStart(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
    mainThreadCallMap.put("VideoState.VIDEO_STOP", (Call) (operator, mutable, reflow) -> onVideoStop(operator, (VideoCompositionTrimToolPanel) mutable, reflow));
  }


  private static void onTrimHistoryCreated(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    // Passes the state fetched from the context when the handler runs, not a value carried by the
    // event.
    mutable.onMenuChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onTrimRedo(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    mutable.onMenuChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onTrimUndo(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    mutable.onMenuChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onTrimEndTimeChanged(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    // Only the labels are refreshed here; the end time value itself is not passed to the panel.
    mutable.updateTimeLabels();
  }

  private static void onTrimMuteChanged(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    // A mute change is handled like a history change: the panel receives HistoryState, not a mute
    // value.
    mutable.onMenuChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onTrimStartTimeChanged(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    mutable.updateTimeLabels();
  }

  private static void onPresentationTimeChanged(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    // Presentation time changes take the same label refresh as start and end time changes.
    mutable.updateTimeLabels();
  }

  private static void onVideoStart(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    // Starting the video also refreshes the menu from HistoryState, as stopping it does below.
    mutable.onMenuChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onVideoStop(ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    mutable.onMenuChanged(operator.getStateModel(HistoryState.class));
  }

  public static void initTrimPanel(final ActionContext operator, final VideoCompositionTrimToolPanel mutable, boolean reflow) {
    // Any of these six events posts one UpdateTrimHistoryRunnable. For example, a context holding
    // both UNDO and VIDEO_STOP gets a single onMenuChanged call, and one holding none gets no
    // call.
    if (operator.hasEvent("HistoryState.UNDO") || operator.hasEvent("HistoryState.REDO") || operator.hasEvent("HistoryState.HISTORY_CREATED") || operator.hasEvent("TrimSettings.MUTE_STATE") || operator.hasEvent("VideoState.VIDEO_START") || operator.hasEvent("VideoState.VIDEO_STOP")) {
      ThreadUtils.runOnMainThread(new UpdateTrimHistoryRunnable(mutable, operator));
    }
    // Any of the three time events posts one UpdateTrimTimeRunnable, so the labels are refreshed
    // once.
    if (operator.hasEvent("VideoState.PRESENTATION_TIME") || operator.hasEvent("TrimSettings.START_TIME") || operator.hasEvent("TrimSettings.END_TIME")) {
      ThreadUtils.runOnMainThread(new UpdateTrimTimeRunnable(mutable));
    }
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    // Returns the shared, empty static map; no trim event is handled synchronously.
    return synchronyCallMap;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
    // Returns the live static map that the static initializer filled.
    return mainThreadCallMap;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCallMap;
  }

  @NonNull
  @Override
  public Call getInitCall() {
    return initCall;
  }
}
