/*
 * Routes editor events, looked up by name, to handlers on the video composition panel. There are
 * three tables: synchronous handlers that schedule a delayed trim refresh, main-thread handlers
 * that update the menu, the time labels and the tool stack, and a worker table that stays empty.
 * Every handler casts the context to VideoCompositionToolPanel. Trim start and end events sit in
 * both the synchronous and the main-thread tables, so each one causes a delayed
 * onTrimSettingsChanged and an immediate label update. The init call posts menu and label tasks
 * when the operator already reports matching events.
 */
package app.toolpanel;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoCompositionBindings implements CallRegistry
{
  /**
   * This table is static and shared by all instances, and the getters return the map itself.
   */
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
  /**
   * This field and workerThreadCalls are assigned exactly once, inside the static block, as a
   * static final field requires.
   */
  public static final TreeMap<String, Call> mainThreadCalls;
  public static final TreeMap<String, Call> workerThreadCalls;
  public static Call initCall;
  // Delayed call posted by the synchrony calls below
  public static final ActionContext.SimpleCall panelReadyCall =
      (operator, context) -> {

        final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
        {
          panel.onTrimSettingsChanged();

        }
      };

  static
  {
    // All four synchronous handlers give callDelayed the same shared panelReadyCall with a delay
    // of 100, and they do so only for events that are not canceled.
    synchronyCalls.put("TrimSettings.END_TIME", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      if (!isCanceled)
      {
        operator.callDelayed(100, panel, panelReadyCall);
      }
    });
    synchronyCalls.put("TrimSettings.START_TIME", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      if (!isCanceled)
      {
        operator.callDelayed(100, panel, panelReadyCall);
      }
    });
    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      if (!isCanceled)
      {
        operator.callDelayed(100, panel, panelReadyCall);
      }
    });
    synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      if (!isCanceled)
      {
        operator.callDelayed(100, panel, panelReadyCall);
      }
    });

    mainThreadCalls = new TreeMap<String, Call>();
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("HistoryState.REDO", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("HistoryState.UNDO", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    // Trim end, trim start and presentation time only refresh the time labels here. Any trim
    // handling beyond that comes from the delayed call in the synchronous table.
    mainThreadCalls.put("TrimSettings.END_TIME", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.updateTimeLabels();
    });
    // Mute and video start/stop ignore their own state and rebuild the menu from HistoryState.
    mainThreadCalls.put("TrimSettings.MUTE_STATE", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("TrimSettings.START_TIME", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.updateTimeLabels();
    });
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      // The tool stack refresh is skipped for canceled events.
      if (!isCanceled)
      {
        panel.onToolStackChanged(operator.getStateModel(UiStateMenu.class));
      }
    });
    mainThreadCalls.put("VideoState.PRESENTATION_TIME", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.updateTimeLabels();
    });
    mainThreadCalls.put("VideoState.VIDEO_START", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });
    mainThreadCalls.put("VideoState.VIDEO_STOP", (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;
      panel.onMenuChanged(operator.getStateModel(HistoryState.class));
    });

    // This table stays empty, so no handler of this panel runs on the worker thread.
    workerThreadCalls = new TreeMap<String, Call>();

    initCall = (operator, context, isCanceled) ->
    {

      final VideoCompositionToolPanel panel = (VideoCompositionToolPanel) context;

      // The first check matches the six keys that map to onMenuChanged and posts a menu rebuild.
      if (operator.hasEvent("HistoryState.UNDO") || operator.hasEvent("HistoryState.REDO") || operator.hasEvent("HistoryState.HISTORY_CREATED") || operator.hasEvent("TrimSettings.MUTE_STATE") || operator.hasEvent("VideoState.VIDEO_START") || operator.hasEvent("VideoState.VIDEO_STOP"))
      {
        ThreadUtils.runOnMainThread(new VideoPanelMenuTask(panel, operator));
      }

      // This check is independent of the first, so one init call can post both tasks. The delayed
      // onTrimSettingsChanged is not repeated here.
      if (operator.hasEvent("VideoState.PRESENTATION_TIME") || operator.hasEvent("TrimSettings.START_TIME") || operator.hasEvent("TrimSettings.END_TIME"))
      {
        ThreadUtils.runOnMainThread(new VideoPanelRefreshTask(panel));
      }

    };
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls()
  {
    // The getters return the static tables directly, not copies.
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
