/*
 * A text button that registers with the state handler found in its view context while it is
 * attached, and follows menu events. On tool enter or leave events it is visible only when the
 * current tool panel is attached and acceptable. Its label is the done string when the current
 * tool id equals the current panel's id, and the apply string otherwise. A click runs the same
 * test to save or accept. stateMenu exists only between attach and detach, and outside that span
 * updates and clicks are ignored.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import events.SourceAnnotation;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * This Button is only visible while the current tool panel is acceptable.<br>
 * Pressing it saves or accepts, depending on whether the menu shows its current tool.<br>
 */
public class AcceptTextButton extends AppCompatTextView implements View.OnClickListener {

  /**
   * String resource ids, not text; updateVisibility chooses between them and setUp starts with
   * acceptText.
   */
  public int normalText;
  public int acceptText;
  public UiStateMenu stateMenu;

  public AcceptTextButton(Context context) {
    super(context);
    this.normalText = ly.img.android.R.string.imgly_button_apply;
    this.acceptText = ly.img.android.R.string.imgly_button_done;
    setUp();
  }

  /**
   * Each constructor calls this after assigning both resource ids, so setText receives a real id.
   */
  public final void setUp() {
    setText(acceptText);
    setOnClickListener(this);
  }

  public AcceptTextButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.normalText = ly.img.android.R.string.imgly_button_apply;
    this.acceptText = ly.img.android.R.string.imgly_button_done;
    setUp();
  }

  public AcceptTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.normalText = ly.img.android.R.string.imgly_button_apply;
    this.acceptText = ly.img.android.R.string.imgly_button_done;
    setUp();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.register(this);
      // If the handler lookup fails, the exception is printed and stateMenu stays null, so clicks
      // and updates do nothing.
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
    // Nulling the menu after unregistering makes later calls take the null-check paths.
    stateMenu = null;
  }


  @SourceAnnotation(value = "LoadState.SOURCE_INFO")
  @MainThread
  public void onLoadStateChanged(LoadState loadState) {
    // A broken load state hides the label but keeps its space, because INVISIBLE is used instead
    // of GONE.
    setVisibility(loadState.isBroken() ? INVISIBLE : VISIBLE);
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
    // The method stops early when the panel is missing or not attached, leaving the visibility and
    // label unchanged.
    if (panel == null || !panel.isAttached()) {
      return;
    }

    setVisibility(panel.isAcceptable() ? VISIBLE : GONE);

    // Equal ids show the done label and unequal ids the apply label, matching the branch onClick
    // takes.
    if (stateMenu.getCurrentToolIdOrDefault().equals(stateMenu.getCurrentPanelData().getId())) {
      setText(acceptText);
    } else {
      setText(normalText);
    }
  }

  @Override
  public void onClick(View view) {
    if (stateMenu != null) {
      // Equal ids save and unequal ids accept, consistent with the label that was last set.
      if (stateMenu.getCurrentToolIdOrDefault().equals(stateMenu.getCurrentPanelData().getId())) {
        stateMenu.onSaveClicked();
      } else {
        stateMenu.onAcceptClicked();
      }
    }
  }
}
