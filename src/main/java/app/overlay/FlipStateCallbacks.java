/*
 * Routes two editor state events to a FlipListener through string-keyed tables of Call objects.
 * The horizontal-flip event sits in synchronyCalls and passes the listener the TransformSettings
 * model. The transformation event sits in mainThreadCalls and passes the EditorShowState model,
 * and workerThreadCalls stays empty. initCall replays whichever of the two events the
 * ActionContext reports. The maps and initCall are static, filled once by the static initializer
 * and shared by every instance.
 */
package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Dispatches editor state events to a {@link FlipListener}.
 */
public class FlipStateCallbacks implements CallRegistry {
  /**
   * Keys are event names compared in TreeMap's natural string order. The getters return these same
   * mutable maps, so a change made through one instance is seen by all.
   */
  public final static TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
  public final static TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
  public final static TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
  public static Call initCall;

  static {
    synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        applyFlip(actionContext, object, b);
      }
    });

    mainThreadCalls.put("EditorShowState.TRANSFORMATION", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        applyWorldTransformation(actionContext, object, b);
      }
    });

    initCall = new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        applyAll(actionContext, object, b);
      }
    };
  }

  /**
   * Casts o, so passing anything other than a FlipListener throws ClassCastException.
   */
  public static void applyFlip(ActionContext ac, Object o, boolean initial) {
    ((FlipListener) o).onHorizontalFlipChanged(ac.getStateModel(TransformSettings.class));
  }

  public static void applyWorldTransformation(ActionContext ac, Object o, boolean initial) {
    ((FlipListener) o).onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
  }

  public static void applyAll(ActionContext ac, Object o, boolean initial) {
    final FlipListener flipListener = (FlipListener) o;
    if (ac.hasEvent("EditorShowState.TRANSFORMATION")) {
      // Posted through ThreadUtils to match the mainThreadCalls registration, so when both events
      // are present the flip call below may run first.
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          flipListener.onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
        }
      });
    }
    if (ac.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
      flipListener.onHorizontalFlipChanged(ac.getStateModel(TransformSettings.class));
    }
  }

  @NonNull
  @Override
  public Call getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
