/*
 * Hosts the panels of the UI tool stack: on each stack change it attaches every panel not yet
 * attached to this container. Its own touch events go to its last child, the top-most in drawing
 * order, and that child's result is returned.
 */
package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import events.SourceAnnotation;

import androidx.annotation.MainThread;

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class ToolContainer extends ImgLyUIRelativeContainer {

  public ToolContainer(Context context) {
    this(context, null, -1);
  }

  public ToolContainer(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ToolContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @MainThread
  @SourceAnnotation(value = "UiStateMenu.TOOL_STACK_CHANGED", ignoreReverts = true)
  public void onToolStackChanged(UiStateMenu state) {
    for (UiStateMenu.ToolStackEntry entry : state.getToolStack()) {
      // Attached panels are skipped, so repeated stack events do not attach a panel twice.
      if (!entry.toolPanel.isAttached()) {
        entry.toolPanel.attach(this);
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With no children the index is -1 and getChildAt returns null, so the touch is not consumed.
    View toolPanel = getChildAt(getChildCount() - 1);

    return (toolPanel != null && toolPanel.onTouchEvent(event));
  }
}
