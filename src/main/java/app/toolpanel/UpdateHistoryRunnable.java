/*
 * Runs on the main thread and passes the context's HistoryState to the panel's onHistoryChanged,
 * which is the same call the three history handlers make.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by initObviLixPanel when any history event is already recorded.
 */
public class UpdateHistoryRunnable extends ThreadUtils.MainThreadRunnable {
  public final LegacyObviLixOptionToolPanel panel;
  public final ActionContext operator;

  public UpdateHistoryRunnable(LegacyObviLixOptionToolPanel panel, ActionContext operator) {
    this.panel = panel;
    this.operator = operator;
  }

  @Override
  public void run() {
    // The state is read when the task runs, not when it is posted.
    panel.onHistoryChanged(operator.getStateModel(HistoryState.class));
  }
}
