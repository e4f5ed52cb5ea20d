/*
 * Maps three editor lifecycle events (pause, resume, shutdown) to handlers that forward each one
 * to the method of the same name on an AudioGalleryToolPanel. All three handlers sit in the
 * synchronous map, and the main-thread and worker-thread maps stay empty. The init call does
 * nothing, so no recorded event is replayed for this panel.
 */
package app.toolpanel;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;

/**
 * Event handlers of {@link AudioGalleryToolPanel}, grouped by the thread they run on.
 */
public class AudioGalleryPanelCalls implements CallRegistry {

  public static final TreeMap<String, Call> synchronyCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCallMap = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCallMap = new TreeMap<>();
  /**
   * Casts its target, so it must only be dispatched to an AudioGalleryToolPanel; any other type
   * throws ClassCastException.
   */
  public static Call initCall = (operator, mutable, reflow) -> initAudioGalleryPanel(operator, (AudioGalleryToolPanel) mutable, reflow);

  static {
    // Each handler ignores the context and the reflow flag and forwards the event with no
    // arguments.
    synchronyCallMap.put("EditorShowState.PAUSE", (Call) (operator, mutable, reflow) -> onEditorPause(operator, (AudioGalleryToolPanel) mutable, reflow));
    synchronyCallMap.put("EditorShowState.RESUME", (Call) (operator, mutable, reflow) -> onEditorResume(operator, (AudioGalleryToolPanel) mutable, reflow));
    synchronyCallMap.put("EditorShowState.SHUTDOWN", (Call) (operator, mutable, reflow) -> onEditorShutdown(operator, (AudioGalleryToolPanel) mutable, reflow));
  }


  private static void onEditorPause(ActionContext operator, final AudioGalleryToolPanel mutable, boolean reflow) {
    mutable.onEditorPause();
  }

  private static void onEditorResume(ActionContext operator, final AudioGalleryToolPanel mutable, boolean reflow) {
    mutable.onEditorResume();
  }

  private static void onEditorShutdown(ActionContext operator, final AudioGalleryToolPanel mutable, boolean reflow) {
    mutable.onEditorShutdown();
  }

  /**
   * Public, unlike the handlers, so it can also be called directly; it reads neither the context
   * nor the flag.
   */
  public static void initAudioGalleryPanel(final ActionContext operator, final AudioGalleryToolPanel mutable, boolean reflow) {
    // Nothing to initialize for this panel.
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    // Returns the shared static map itself, so a change made through it shows up in every
    // instance.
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
