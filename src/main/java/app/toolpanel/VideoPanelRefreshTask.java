/*
 * Main-thread task that updates the video composition panel's time labels; the init call posts it
 * for presentation time and trim events.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoPanelRefreshTask extends ThreadUtils.MainThreadRunnable {

  private final VideoCompositionToolPanel panel;

  public VideoPanelRefreshTask(final VideoCompositionToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.updateTimeLabels();
  }
}
