/*
 * Main-thread runnable posted by TransformSettingsCalls.applyLoadStateOnMainThread. When run, it
 * reads LoadState from the stored context and passes it to onSourceInfo, so it uses the values
 * present at run time.
 */
package editor.sync;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.ActionContext;

public class TransformSettingsTask extends ThreadUtils.MainThreadRunnable {
  public final TransformSettings settings;
  public final ActionContext context;

  public TransformSettingsTask(TransformSettings transformSettings, ActionContext context) {
    this.settings = transformSettings;
    this.context = context;
  }

  @Override
  public void run() {
    settings.onSourceInfo(context.getStateModel(LoadState.class));
  }
}
