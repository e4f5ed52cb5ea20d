/*
 * A text button that registers with the state handler found in its view context while it is
 * attached, and follows tool enter and leave events. It shows itself when the attached current
 * panel is cancelable, or when that panel's id equals the current tool id. A click closes on
 * matching ids and cancels otherwise. stateMenu is only set between attach and detach, so updates
 * and clicks outside that span do nothing.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import events.SourceAnnotation;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * This Button is only visible while the current tool panel is cancelable or the menu shows its current tool.
 * Pressing it closes or cancels, depending on whether the menu shows its current tool.
 */
public class CancelTextButton extends AppCompatTextView implements View.OnClickListener {

  /**
   * A string resource id, read once by setUp; a change made after construction has no effect
   * unless setUp runs again.
   */
  public int text = ly.img.android.R.string.imgly_button_cancel;
  public UiStateMenu stateMenu;

  public CancelTextButton(Context context) {
    super(context);
    setUp();
  }

  public CancelTextButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setUp();
  }

  public CancelTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setUp();
  }


  /**
   * Constructors call this after the field initializer has run, so text already holds the cancel
   * string id.
   */
  public final void setUp() {
    setText(text);
    setOnClickListener(this);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.register(this);
      // If lookup fails the exception is printed and stateMenu stays null, making the button
      // inert.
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
    // Cleared after unregistering so later events hit the null checks.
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
    // A missing or detached panel leaves the visibility untouched.
    if (panel == null || !panel.isAttached()) {
      return;
    }

    // A panel that cannot cancel still shows the button when it is the current tool, which lets
    // onClick close it.
    setVisibility(panel.isCancelable() || stateMenu.getCurrentPanelData().getId().equals(stateMenu.getCurrentToolIdOrDefault()) ? VISIBLE : GONE);
  }

  @Override
  public void onClick(View view) {
    if (stateMenu != null) {
      // Matching ids close and differing ids cancel.
      if (stateMenu.getCurrentToolIdOrDefault().equals(stateMenu.getCurrentPanelData().getId())) {
        stateMenu.onCloseClicked();
      } else {
        stateMenu.onCancelClicked();
      }
    }
  }
}
