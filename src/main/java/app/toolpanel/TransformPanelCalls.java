/*
 * Connects two transform settings events, aspect and horizontal flip, to a TransformToolPanel.
 * Both handlers sit in the main-thread map, and the synchronous and worker-thread maps stay empty.
 * For each of these events the context already holds, initTransformPanel posts a runnable to the
 * main thread that makes the same panel call the handler would make.
 */
package app.toolpanel;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event handlers of {@link TransformToolPanel}, grouped by the thread they run on.
 */
public class TransformPanelCalls implements CallRegistry {

  public static final TreeMap<String, Call> synchronyCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCallMap = new TreeMap<>();
  /**
   * Casts its target, so it must only be dispatched to a TransformToolPanel.
   */
  public static Call initCall = (operator, mutable, reflow) -> initTransformPanel(operator, (TransformToolPanel) mutable, reflow);

  static {
    mainThreadCallMap.put("TransformSettings.ASPECT", (Call) (operator, mutable, reflow) -> onAspectChanged(operator, (TransformToolPanel) mutable, reflow));
    mainThreadCallMap.put("TransformSettings.HORIZONTAL_FLIP", (Call) (operator, mutable, reflow) -> onHorizontalFlipChanged(operator, (TransformToolPanel) mutable, reflow));
  }


  private static void onAspectChanged(ActionContext operator, final TransformToolPanel mutable, boolean reflow) {
    // Ignores the context and the reflow flag; the panel works out the aspect itself.
    mutable.applyAspect();
  }

  private static void onHorizontalFlipChanged(ActionContext operator, final TransformToolPanel mutable, boolean reflow) {
    mutable.updateHorizontalFlip();
  }

  /**
   * Replays recorded events by posting the runnables through ThreadUtils.runOnMainThread, which
   * keeps the panel calls on the main thread as the main-thread map does.
   */
  public static void initTransformPanel(final ActionContext operator, final TransformToolPanel mutable, boolean reflow) {
    if (operator.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
      // The flip runnable is posted before the aspect runnable, in the opposite order to the
      // sorted map keys.
      ThreadUtils.runOnMainThread(new RefreshHorizontalFlipRunnable(mutable));
    }
    if (operator.hasEvent("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new RefreshAspectRunnable(mutable));
    }
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    // Returns the shared, empty static map, not a copy.
    return synchronyCallMap;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCallMap;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCallMap;
  }

  @NonNull
  @Override
  public Call getInitCall() {
    return initCall;
  }
}
