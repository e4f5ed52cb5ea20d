/*
 * Main-thread runnable posted by EditorShowCalls.applyInit. It keeps the state and the context,
 * and only when run does it look up TransformSettings and pass it to resetTransformation, the same
 * work as applyRotation.
 */
package editor.sync;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.ActionContext;

public class EditorShowTask extends ThreadUtils.MainThreadRunnable {
  public final EditorShowState state;
  public final ActionContext context;

  public EditorShowTask(EditorShowState editorShowState, ActionContext context) {
    this.state = editorShowState;
    this.context = context;
  }

  @Override
  public void run() {
    state.resetTransformation(context.getStateModel(TransformSettings.class));
  }
}
