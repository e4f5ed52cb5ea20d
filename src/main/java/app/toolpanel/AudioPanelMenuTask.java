/*
 * Main-thread task, posted by the AudioOverlayBindings init call, that rebuilds the audio overlay
 * panel menu from the operator's HistoryState.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AudioPanelMenuTask extends ThreadUtils.MainThreadRunnable {

  private final AudioOverlayOptionsToolPanel panel;
  private final ActionContext operator;

  public AudioPanelMenuTask(final AudioOverlayOptionsToolPanel panel, final ActionContext operator) {
    this.panel = panel;
    this.operator = operator;
  }

  @Override
  public void run() {
    // HistoryState is fetched when the task runs, not when it is built.
    panel.onMenuChanged(operator.getStateModel(HistoryState.class));
  }
}
