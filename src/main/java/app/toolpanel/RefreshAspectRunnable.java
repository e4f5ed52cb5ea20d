/*
 * Main-thread task that makes a TransformToolPanel apply its aspect; initTransformPanel posts it
 * when the context already holds an aspect event.
 */
package app.toolpanel;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class RefreshAspectRunnable extends ThreadUtils.MainThreadRunnable {

  public final TransformToolPanel mutable;

  public RefreshAspectRunnable(TransformToolPanel mutable) {
    this.mutable = mutable;
  }

  @Override
  public void run() {
    mutable.applyAspect();
  }
}
