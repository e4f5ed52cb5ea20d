/*
 * Main-thread runnable posted by VideoCompositionCalls.applyInit. It holds one
 * VideoCompositionSettings and calls onSourceInfoChanged on it when run.
 */
package editor.sync;

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoCompositionTask extends ThreadUtils.MainThreadRunnable {
  public final VideoCompositionSettings settings;

  public VideoCompositionTask(VideoCompositionSettings settings) {
    this.settings = settings;
  }

  @Override
  public void run() {
    settings.onSourceInfoChanged();
  }
}
