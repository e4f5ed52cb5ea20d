/*
 * Main-thread task that calls onLayerListChanged; initObviLixPanel posts it for either layer-list
 * event.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class UpdateLayerListRunnable extends ThreadUtils.MainThreadRunnable {

  public final LegacyObviLixOptionToolPanel mutable;

  public UpdateLayerListRunnable(LegacyObviLixOptionToolPanel mutable) {
    this.mutable = mutable;
  }

  @Override
  public void run() {
    mutable.onLayerListChanged();
  }
}
