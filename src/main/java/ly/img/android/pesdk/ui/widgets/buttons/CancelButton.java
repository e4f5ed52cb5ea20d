/*
 * An image button that registers with the state handler found in its view context while it is
 * attached, and follows tool enter and leave events. It is visible when the attached current panel
 * is cancelable, or when the current panel's id equals the current tool id. A click closes on
 * matching ids and cancels otherwise. stateMenu is held only between attach and detach, so events
 * and clicks outside that span are ignored.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import events.SourceAnnotation;

import androidx.annotation.MainThread;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * This Button is only visible while the current tool panel is cancelable or the menu shows its current tool.
 * Pressing it closes or cancels, depending on whether the menu shows its current tool.
 */
public class CancelButton extends ImageSourceView implements View.OnClickListener {

  public UiStateMenu stateMenu;

  public CancelButton(Context context) {
    super(context);
    setUp();
  }

  public CancelButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUp();
  }

  public CancelButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setUp();
  }

  /**
   * Every constructor calls this; the cancel icon is fixed and never swapped later.
   */
  public final void setUp() {
    setImageSource(ImageSource.create(ly.img.android.R.drawable.imgly_icon_cancel));
    setOnClickListener(this);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.register(this);
      // A failed handler lookup is only printed, and stateMenu stays null, so the button does
      // nothing.
      stateMenu = stateHandler.getStateModel(UiStateMenu.class);
    } catch (StateHandler.StateHandlerNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      StateHandler.findInViewContext(getContext()).unregister(this);
    } catch (StateHandler.StateHandlerNotFoundException e) {
      e.printStackTrace();
    }
    // Reset after unregistering so stale menu access is impossible after detach.
    stateMenu = null;
  }

  @SourceAnnotation(value = {
          "UiStateMenu.ENTER_TOOL",
          "UiStateMenu.LEAVE_TOOL",
          "UiStateMenu.LEAVE_AND_REVERT_TOOL"
  }, triggerDelay = 30)
  @MainThread
  public void updateVisibility() {
    AbstractToolPanel panel = stateMenu != null ?
            stateMenu.getCurrentToolPanel() :
            null;
    // An early return when the panel is missing or not attached keeps the previous visibility.
    if (panel == null || !panel.isAttached()) {
      return;
    }

    // The id check keeps the button visible on a panel that is not cancelable, as long as that
    // panel is the current tool, so it can still close.
    setVisibility(panel.isCancelable() || stateMenu.getCurrentPanelData().getId().equals(stateMenu.getCurrentToolIdOrDefault()) ? VISIBLE : GONE);
  }

  @Override
  public void onClick(View view) {
    if (stateMenu != null) {
      // Matching ids close and differing ids cancel; it is the same test that kept the button
      // visible.
      if (stateMenu.getCurrentToolIdOrDefault().equals(stateMenu.getCurrentPanelData().getId())) {
        stateMenu.onCloseClicked();
      } else {
        stateMenu.onCancelClicked();
      }
    }
  }
}
