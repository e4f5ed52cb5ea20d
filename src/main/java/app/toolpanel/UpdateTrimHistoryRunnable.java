/*
 * Runs on the main thread and passes the context's HistoryState to onMenuChanged, the call the
 * trim history, mute and video handlers make.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class UpdateTrimHistoryRunnable extends ThreadUtils.MainThreadRunnable {
  public final VideoCompositionTrimToolPanel panel;
  public final ActionContext operator;

  public UpdateTrimHistoryRunnable(VideoCompositionTrimToolPanel panel, ActionContext operator) {
    this.panel = panel;
    this.operator = operator;
  }

  @Override
  public void run() {
    // Fetches the state when the task runs, after it has been posted.
    panel.onMenuChanged(operator.getStateModel(HistoryState.class));
  }
}
