/*
 * Routes editor, history, layer-list and menu events to a LegacyObviLixOptionToolPanel. Two events
 * go in the synchronous map, seven in the main-thread map, and the worker-thread map stays empty.
 * Touch-end and tool-stack events do not update the panel at once. Instead they schedule a
 * SimpleCall through callDelayed with a delay of 30, and that call reads UiStateMenu from the
 * context when it runs. initObviLixPanel checks which events the context already holds through
 * hasEvent and replays the matching updates, either directly or through runnables posted to the
 * main thread.
 */
package app.toolpanel;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event handlers of {@link LegacyObviLixOptionToolPanel}, grouped by the thread they run on.
 */
public class ObviLixPanelCalls implements CallRegistry {

  /**
   * Keys are event names, kept in sorted order by the TreeMap. Every handler casts its target to
   * LegacyObviLixOptionToolPanel, so dispatching to any other type throws ClassCastException.
   */
  public static final TreeMap<String, Call> synchronyCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCallMap = new TreeMap<>();
  /**
   * Shared, stateless call used by onToolStackChanged and, through getMenuUpdateCall, by
   * UpdateToolStackRunnable. It fetches UiStateMenu when it runs, so the panel sees the state as
   * it is after the delay, not as it was when the call was scheduled.
   */
  public static final ActionContext.SimpleCall menuUpdateCall = (connector, mutable) -> resetToolMenuState(connector, (LegacyObviLixOptionToolPanel) mutable);
  /**
   * Delayed follow-up for touch-end events, scheduled both by onLayerTouchEnd and by the init
   * replay.
   */
  public static final ActionContext.SimpleCall layerTouchCall = (connector, mutable) -> updateToolMenuState(connector, (LegacyObviLixOptionToolPanel) mutable);
  public static Call initCall = (connector, mutable, reflow) -> initObviLixPanel(connector, (LegacyObviLixOptionToolPanel) mutable, reflow);

  static {
    synchronyCallMap.put("EditorShowState.LAYER_TOUCH_END", (Call) (connector, mutable, reflow) -> onLayerTouchEnd(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    synchronyCallMap.put("ObviLixLayerSettings.CONFIG", (Call) (connector, mutable, reflow) -> onObviLixConfigChanged(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("EditorShowState.LAYER_DOUBLE_TAPPED", (Call) (connector, mutable, reflow) -> onLayerDoubleTapped(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("HistoryState.HISTORY_CREATED", (Call) (connector, mutable, reflow) -> onHistoryCreated(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("HistoryState.REDO", (Call) (connector, mutable, reflow) -> onHistoryRedo(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("HistoryState.UNDO", (Call) (connector, mutable, reflow) -> onHistoryUndo(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("LayerListSettings.LAYER_LIST", (Call) (connector, mutable, reflow) -> onLayerListChanged(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("LayerListSettings.SELECTED_LAYER", (Call) (connector, mutable, reflow) -> onSelectedLayerChanged(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
    mainThreadCallMap.put("UiStateMenu.TOOL_STACK_CHANGED", (Call) (connector, mutable, reflow) -> onToolStackChanged(connector, (LegacyObviLixOptionToolPanel) mutable, reflow));
  }


  private static void resetToolMenuState(ActionContext operator, final LegacyObviLixOptionToolPanel mutable) {
    // Reads the menu state at call time rather than capturing it, which is what lets the delayed
    // path see the latest stack.
    final UiStateMenu uiStateMenu = operator.getStateModel(UiStateMenu.class);
    // Hands the menu state to the panel's onToolStackChanged, not to a reset method.
    mutable.onToolStackChanged(uiStateMenu);
  }

  private static void updateToolMenuState(final ActionContext operator, final LegacyObviLixOptionToolPanel mutable) {
    final UiStateMenu uiStateMenu = operator.getStateModel(UiStateMenu.class);
    // Passes the menu state, not any touch data, to the panel's onLayerTouchEnd.
    mutable.onLayerTouchEnd(uiStateMenu);
  }

  private static void onToolStackChanged(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    // This is the only handler in this class that reads the reflow flag. When the flag is true, no
    // delayed menu update is scheduled.
    if (reflow) {
      return;
    }
    // Defers the update by 30, in callDelayed's units, through menuUpdateCall instead of calling
    // the panel here.
    operator.callDelayed(30, mutable, menuUpdateCall);
  }

  private static void initObviLixPanel(final ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    // hasEvent reports whether the context already holds the event, so each block below replays
    // what a handler would have done.
    if (operator.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
      operator.callDelayed(30, mutable, layerTouchCall);
    }
    if (operator.hasEvent("ObviLixLayerSettings.CONFIG")) {
      // Runs setSelection on the calling thread, like the synchronous handler, whereas the later
      // blocks post their work to the main thread.
      mutable.setSelection();
    }
    // All three history handlers do the same thing, so any one of these events posts a single
    // runnable. For example, UNDO plus REDO still results in one onHistoryChanged call.
    if (operator.hasEvent("HistoryState.UNDO") || operator.hasEvent("HistoryState.REDO") || operator.hasEvent("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new UpdateHistoryRunnable(mutable, operator));
    }
    if (operator.hasEvent("LayerListSettings.LAYER_LIST") || operator.hasEvent("LayerListSettings.SELECTED_LAYER")) {
      // Both layer events end in onLayerListChanged, so they share one runnable.
      ThreadUtils.runOnMainThread(new UpdateLayerListRunnable(mutable));
    }
    if (operator.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
      // The runnable schedules menuUpdateCall just as onToolStackChanged does, but this path does
      // not check the reflow flag.
      ThreadUtils.runOnMainThread(new UpdateToolStackRunnable(operator, mutable));
    }
  }

  private static void onLayerTouchEnd(final ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    operator.callDelayed(30, mutable, layerTouchCall);
  }

  private static void onObviLixConfigChanged(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    mutable.setSelection();
  }

  private static void onLayerDoubleTapped(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    mutable.onLayerDoubleTapped();
  }

  private static void onHistoryCreated(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    // The created, redo and undo handlers are identical: each hands the context's current
    // HistoryState to onHistoryChanged.
    mutable.onHistoryChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onHistoryRedo(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    mutable.onHistoryChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onHistoryUndo(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    mutable.onHistoryChanged(operator.getStateModel(HistoryState.class));
  }

  private static void onLayerListChanged(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    mutable.onLayerListChanged();
  }

  private static void onSelectedLayerChanged(ActionContext operator, final LegacyObviLixOptionToolPanel mutable, boolean reflow) {
    // A change of selected layer refreshes the panel the same way a change of the whole list does.
    mutable.onLayerListChanged();
  }

  /**
   * Lets UpdateToolStackRunnable schedule the same call instance that onToolStackChanged uses.
   */
  public static ActionContext.SimpleCall getMenuUpdateCall() {
    return menuUpdateCall;
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCallMap;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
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
