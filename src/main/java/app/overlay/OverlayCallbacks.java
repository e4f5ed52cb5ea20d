/*
 * Maps overlay and export events onto two OverlayLayer callbacks. Intensity and blend-mode changes
 * call onOverlayChanged, while backdrop, state-reverted and export-done call onOverlayReset. All
 * five handlers live in synchronyCalls; mainThreadCalls and workerThreadCalls stay empty. initCall
 * runs applyAll, which reads the same five event names from the ActionContext and fires each
 * callback at most once. The maps and initCall are static and set up once in the static
 * initializer, so every instance shares them.
 */
package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Dispatches overlay and export events to an {@link OverlayLayer}.
 */
public class OverlayCallbacks implements CallRegistry {
  /**
   * Keyed by event name in natural string order. The getters hand out this same mutable map.
   */
  public final static TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
  public final static TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
  public final static TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
  public static Call initCall;

  static {

    synchronyCalls.put("EditorSaveState.EXPORT_DONE", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onExportDone(actionContext, object, b);
      }
    });
    synchronyCalls.put("OverlaySettings.BACKDROP", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onBackdrop(actionContext, object, b);
      }
    });
    synchronyCalls.put("OverlaySettings.BLEND_MODE", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onBlendMode(actionContext, object, b);
      }
    });
    synchronyCalls.put("OverlaySettings.INTENSITY", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onIntensity(actionContext, object, b);
      }
    });
    synchronyCalls.put("OverlaySettings.STATE_REVERTED", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onStateReverted(actionContext, object, b);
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
   * Handled like a revert: finishing an export resets the overlay instead of updating it.
   */
  public static void onExportDone(ActionContext ac, Object o, boolean initial) {
    ((OverlayLayer) o).onOverlayReset();
  }

  public static void onBackdrop(ActionContext ac, Object o, boolean initial) {
    ((OverlayLayer) o).onOverlayReset();
  }

  public static void onBlendMode(ActionContext ac, Object o, boolean initial) {
    ((OverlayLayer) o).onOverlayChanged();
  }

  public static void onIntensity(ActionContext ac, Object o, boolean initial) {
    ((OverlayLayer) o).onOverlayChanged();
  }

  public static void onStateReverted(ActionContext ac, Object o, boolean initial) {
    ((OverlayLayer) o).onOverlayReset();
  }

  public static void applyAll(ActionContext ac, Object o, boolean initial) {

    // Any object that is not an OverlayLayer makes this cast throw ClassCastException.
    OverlayLayer frameTool = (OverlayLayer) o;
    // Either change event triggers one onOverlayChanged call, and both together still give only
    // one call.
    if (ac.hasEvent("OverlaySettings.INTENSITY") ||
        ac.hasEvent("OverlaySettings.BLEND_MODE")) {
      frameTool.onOverlayChanged();
    }
    // Evaluated after the change block, so a context with INTENSITY and STATE_REVERTED calls
    // onOverlayChanged and then onOverlayReset. An empty context calls neither.
    if (ac.hasEvent("OverlaySettings.STATE_REVERTED") ||
        ac.hasEvent("OverlaySettings.BACKDROP") ||
        ac.hasEvent("EditorSaveState.EXPORT_DONE")) {
      frameTool.onOverlayReset();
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
