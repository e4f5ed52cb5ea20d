/*
 * Forwards transformation, aspect and rotation events to an AspectRotationListener. The
 * transformation event sits in synchronyCalls and passes the EditorShowState model. The aspect and
 * rotation events sit in mainThreadCalls and carry no data, and workerThreadCalls stays empty.
 * initCall replays any of the three events that the ActionContext reports. It calls the
 * transformation update directly and posts the other two to the main thread, mirroring their
 * registrations. The maps and initCall are static, filled once by the static initializer and
 * shared by every instance.
 */
package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Dispatches transformation, aspect and rotation events to an {@link AspectRotationListener}.
 */
public class RotationCallbacks implements CallRegistry {
  /**
   * Keyed by event name. The getters return these same mutable maps.
   */
  public final static TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
  public final static TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
  public final static TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
  public static Call initCall;

  static {
    synchronyCalls.put("EditorShowState.TRANSFORMATION", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onWorldTransformation(actionContext, object, b);
      }
    });
    mainThreadCalls.put("TransformSettings.ASPECT", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onAspect(actionContext, object, b);
      }
    });

    mainThreadCalls.put("TransformSettings.ROTATION", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onRotation(actionContext, object, b);
      }
    });

    initCall = new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        applyAll(actionContext, object, b);
      }
    };
  }

  public static void onWorldTransformation(ActionContext ac, Object o, boolean initial) {
    ((AspectRotationListener) o).onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
  }

  /**
   * No state model is passed on; the listener gets only the notification.
   */
  public static void onAspect(ActionContext ac, Object o, boolean initial) {
    ((AspectRotationListener) o).onAspectChanged();
  }

  public static void onRotation(ActionContext ac, Object o, boolean initial) {
    ((AspectRotationListener) o).onRotationChanged();
  }

  /**
   * Casting o throws ClassCastException unless it is an AspectRotationListener.
   */
  public static void applyAll(ActionContext ac, Object o, boolean initial) {
    final AspectRotationListener aspectRotationListener = (AspectRotationListener) o;
    if (ac.hasEvent("EditorShowState.TRANSFORMATION")) {
      // Runs on the caller's thread, before either of the callbacks below is posted.
      aspectRotationListener.onWorldTransformationChanged(ac.getStateModel(EditorShowState.class));
    }
    if (ac.hasEvent("TransformSettings.ASPECT")) {
      // Aspect and rotation are posted as two separate runnables, so reporting both gives two
      // main-thread tasks, with aspect posted first.
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          aspectRotationListener.onAspectChanged();
        }
      });
    }
    if (ac.hasEvent("TransformSettings.ROTATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          aspectRotationListener.onRotationChanged();
        }
      });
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
