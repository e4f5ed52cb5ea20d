/*
 * Main-thread task that refreshes the trim panel's time labels; initTrimPanel posts it for any
 * recorded time event.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class UpdateTrimTimeRunnable extends ThreadUtils.MainThreadRunnable {
  public final VideoCompositionTrimToolPanel panel;

  public UpdateTrimTimeRunnable(VideoCompositionTrimToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.updateTimeLabels();
  }
}
