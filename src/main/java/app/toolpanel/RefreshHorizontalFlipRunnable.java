/*
 * Main-thread task that refreshes a TransformToolPanel's horizontal flip; initTransformPanel posts
 * it when the context already holds a flip event.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class RefreshHorizontalFlipRunnable extends ThreadUtils.MainThreadRunnable {

  public final TransformToolPanel mutable;

  public RefreshHorizontalFlipRunnable(TransformToolPanel mutable) {
    this.mutable = mutable;
  }

  @Override
  public void run() {
    mutable.updateHorizontalFlip();
  }
}
