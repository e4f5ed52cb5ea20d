/*
 * Main-thread task, posted by the VideoCompositionBindings init call, that rebuilds the video
 * composition panel menu from the operator's HistoryState.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoPanelMenuTask extends ThreadUtils.MainThreadRunnable {

  private final VideoCompositionToolPanel panel;
  private final ActionContext operator;

  public VideoPanelMenuTask(final VideoCompositionToolPanel panel, final ActionContext operator) {
    this.panel = panel;
    this.operator = operator;
  }

  @Override
  public void run() {
    // HistoryState is read at run time, so it reflects the state when the task executes.
    panel.onMenuChanged(operator.getStateModel(HistoryState.class));
  }
}
