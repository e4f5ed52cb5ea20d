/*
 * Routes editor events, looked up by event name, to handlers on the audio overlay options panel.
 * The handlers are split into a main-thread table, a worker-thread table and a synchronous table
 * that stays empty. Every handler casts the supplied context to AudioOverlayOptionsToolPanel, so
 * this registry only works with that panel. History, mute and video start/stop events rebuild the
 * panel menu from HistoryState, and selection and tool stack events refresh tool stack state. The
 * init call repeats the menu rebuild when the operator already reports any of the menu events.
 */
package app.toolpanel;

import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AudioOverlayBindings implements CallRegistry
{
  /**
   * These tables are static, so every instance shares them, and the getters return the maps
   * themselves. A change made through one registry is therefore seen by all of them.
   */
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
  public static Call initCall;

  static
  {
    // The same key is also registered in the worker table below, so one selection event reaches
    // two handlers: this one refreshes tool stack state on the main thread, and the worker one
    // reloads audio info.
    mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      // This handler is skipped when the event is canceled. The history, mute and video handlers
      // have no such check and always run.
      if (!isCanceled)
      {
        panel.onToolStackChanged(operator.getStateModel(UiStateMenu.class));
      }
    });
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("HistoryState.REDO", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("HistoryState.UNDO", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    // The mute and video start/stop handlers do not read state of their own; like the history
    // handlers, they only re-read HistoryState to rebuild the menu.
    mainThreadCalls.put("TrimSettings.MUTE_STATE", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      if (!isCanceled)
      {
        panel.onToolStackChanged(operator.getStateModel(UiStateMenu.class));
      }
    });
    mainThreadCalls.put("VideoState.VIDEO_START", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("VideoState.VIDEO_STOP", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;
      panel.updateAudioInfo();
    });
    initCall = (operator, context, isCanceled) ->
    {

      final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel) context;

      // This check covers exactly the six keys that map to onMenuChanged; selection and tool stack
      // events are not repeated here. The task is posted through runOnMainThread so the menu
      // update runs on the main thread.
      if (operator.hasEvent("HistoryState.UNDO") || operator.hasEvent("HistoryState.REDO") || operator.hasEvent("HistoryState.HISTORY_CREATED") || operator.hasEvent("TrimSettings.MUTE_STATE") || operator.hasEvent("VideoState.VIDEO_START") || operator.hasEvent("VideoState.VIDEO_STOP"))
      {
        ThreadUtils.runOnMainThread(new AudioPanelMenuTask(panel, operator));
      }
    };
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls()
  {
    // The table is returned directly, not copied.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls()
  {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls()
  {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Call getInitCall()
  {
    return initCall;
  }
}
