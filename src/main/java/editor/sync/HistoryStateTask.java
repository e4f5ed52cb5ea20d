/*
 * Main-thread runnable posted by HistoryStateCalls.applyInit. It holds one HistoryState and calls
 * reset on it when run.
 */
package editor.sync;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryStateTask extends ThreadUtils.MainThreadRunnable {
  public final HistoryState state;

  public HistoryStateTask(HistoryState state) {
    this.state = state;
  }

  @Override
  public void run() {
    state.reset();
  }
}
