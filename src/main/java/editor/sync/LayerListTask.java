/*
 * Main-thread runnable posted by LayerListCalls.applyInit. When run, it fetches EditorShowState
 * from the stored context and passes it to updateImageRect, so the rectangle used is the one
 * current at run time.
 */
package editor.sync;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.ActionContext;

public class LayerListTask extends ThreadUtils.MainThreadRunnable {
  public final LayerListSettings settings;
  public final ActionContext context;

  public LayerListTask(LayerListSettings layerListSettings, ActionContext context) {
    this.settings = layerListSettings;
    this.context = context;
  }

  @Override
  public void run() {
    settings.updateImageRect(context.getStateModel(EditorShowState.class));
  }
}
