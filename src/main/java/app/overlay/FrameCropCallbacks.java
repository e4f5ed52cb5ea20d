/*
 * Turns frame, crop, aspect and export events into FrameTool refreshes: onRenderSettingsChanged,
 * onFrameSettingsChanged, or both. Each of the seven events has a handler in synchronyCalls, while
 * mainThreadCalls and workerThreadCalls stay empty. initCall runs applyAll, which checks the
 * ActionContext for the same seven event names and calls each refresh at most once. The tables and
 * initCall are static and filled once by the static initializer, so every instance returns the
 * same shared maps.
 */
package app.overlay;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Dispatches frame, crop and export events to a {@link FrameTool}.
 */
public class FrameCropCallbacks implements CallRegistry {
  /**
   * Holds seven entries keyed by event name. For each key, the handler and the matching applyAll
   * condition must name the same refresh, or replay and live dispatch will disagree.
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
    synchronyCalls.put("FrameSettings.FRAME_CONFIG", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onFrameConfig(actionContext, object, b);
      }
    });
    synchronyCalls.put("FrameSettings.FRAME_OPACITY", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onFrameOpacity(actionContext, object, b);
      }
    });
    synchronyCalls.put("FrameSettings.FRAME_SCALE", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onFrameScale(actionContext, object, b);
      }
    });
    synchronyCalls.put("TransformSettings.ASPECT", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onAspect(actionContext, object, b);
      }
    });
    synchronyCalls.put("TransformSettings.CROP_RECT", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onCropRect(actionContext, object, b);
      }
    });
    synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", new Call() {
      @Override
      public void call(ActionContext actionContext, Object object, boolean b) {
        onCropRectTranslate(actionContext, object, b);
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
   * Finishing an export only re-applies frame settings and leaves the render side alone.
   */
  public static void onExportDone(ActionContext ac, Object o, boolean initial) {
    ((FrameTool) o).onFrameSettingsChanged();
  }

  public static void onFrameConfig(ActionContext ac, Object o, boolean initial) {
    ((FrameTool) o).onFrameSettingsChanged();
  }

  public static void onFrameOpacity(ActionContext ac, Object o, boolean initial) {
    ((FrameTool) o).onRenderSettingsChanged();
  }

  public static void onFrameScale(ActionContext ac, Object o, boolean initial) {
    ((FrameTool) o).onFrameSettingsChanged();
  }

  public static void onAspect(ActionContext ac, Object o, boolean initial) {
    ((FrameTool) o).onRenderSettingsChanged();
  }

  public static void onCropRectTranslate(ActionContext ac, Object o, boolean initial) {
    ((FrameTool) o).onRenderSettingsChanged();
  }

  /**
   * Crop rect is the one event that feeds both refreshes, render first and then frame. applyAll
   * lists it in both of its conditions to give the same result on replay.
   */
  public static void onCropRect(ActionContext ac, Object o, boolean initial) {
    FrameTool frameTool = (FrameTool) o;
    frameTool.onRenderSettingsChanged();
    frameTool.onFrameSettingsChanged();
  }

  public static void applyAll(ActionContext ac, Object o, boolean initial) {

    FrameTool frameTool = (FrameTool) o;
    // The conditions are OR-ed, so several matching events collapse into one call. With ASPECT,
    // FRAME_OPACITY and FRAME_SCALE reported, onRenderSettingsChanged runs once and
    // onFrameSettingsChanged runs once. With no matching events, neither runs.
    if (ac.hasEvent("TransformSettings.ASPECT") ||
        ac.hasEvent("TransformSettings.CROP_RECT") ||
        ac.hasEvent("TransformSettings.CROP_RECT_TRANSLATE") ||
        ac.hasEvent("FrameSettings.FRAME_OPACITY")) {
      frameTool.onRenderSettingsChanged();
    }
    // This block is checked independently of the one above, so CROP_RECT alone triggers both
    // refreshes, render before frame.
    if (ac.hasEvent("FrameSettings.FRAME_SCALE") ||
        ac.hasEvent("FrameSettings.FRAME_CONFIG") ||
        ac.hasEvent("TransformSettings.CROP_RECT") ||
        ac.hasEvent("EditorSaveState.EXPORT_DONE")) {
      frameTool.onFrameSettingsChanged();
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
