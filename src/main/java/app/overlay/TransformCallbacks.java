/*
 * Routes horizontal-flip and transformation events to a StickerRenderer2 through static
 * string-keyed tables of Call objects. The flip event sits in synchronyCalls and passes the
 * TransformSettings model. The transformation event sits in mainThreadCalls and passes the
 * EditorShowState model, and workerThreadCalls stays empty. initCall replays whichever of the two
 * events the ActionContext reports. All tables and initCall are filled once in the static
 * initializer and shared by every instance.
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
 * Dispatches editor state events to a {@link StickerRenderer2}.
 */
public class TransformCallbacks implements CallRegistry {
  /**
   * Event-name keys are kept in natural string order. The getters return this same mutable map to
   * every caller.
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
   * o must be a StickerRenderer2, or the cast throws ClassCastException.
   */
  public static void applyFlip(ActionContext ac, Object o, boolean initial) {
    ((StickerRenderer2) o).onHorizontalFlipChanged(ac.getStateModel(TransformSettings.class));
  }

  public static void applyWorldTransformation(ActionContext ac, Object o, boolean initial) {
    ((StickerRenderer2) o).onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
  }

  public static void applyAll(ActionContext ac, Object o, boolean initial) {
    final StickerRenderer2 toolInterface = (StickerRenderer2) o;
    if (ac.hasEvent("EditorShowState.TRANSFORMATION")) {
      // Wrapped in ThreadUtils.runOnMainThread to match the mainThreadCalls entry, while the flip
      // update below runs directly. With both events present, the flip callback may therefore run
      // first.
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          toolInterface.onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
        }
      });
    }
    if (ac.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
      toolInterface.onHorizontalFlipChanged(ac.getStateModel(TransformSettings.class));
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
