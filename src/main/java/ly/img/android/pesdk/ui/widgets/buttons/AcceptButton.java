/*
 * An image button that registers with the state handler found in its view context while it is
 * attached, and reacts to menu events. On tool enter or leave events it shows itself only when the
 * current tool panel is attached and acceptable. It shows the done image when the current tool id
 * equals the current panel's id, and the apply image otherwise. A click uses the same id test to
 * call save or accept on the menu state. stateMenu is set on attach and cleared on detach, so
 * updates and clicks outside that window do nothing.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import events.SourceAnnotation;

import androidx.annotation.MainThread;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * This Button is only visible while the current tool panel is acceptable.<br>
 * Pressing it saves or accepts, depending on whether the menu shows its current tool.<br>
 */
public class AcceptButton extends ImageSourceView implements View.OnClickListener {

  /**
   * The two icons that updateVisibility swaps between; setUp shows acceptImageSource first.
   */
  public final ImageSource normalImageSource;
  public final ImageSource acceptImageSource;
  public UiStateMenu stateMenu;

  public AcceptButton(Context context) {
    super(context);
    this.normalImageSource = ImageSource.create(ly.img.android.R.drawable.imgly_icon_apply);
    this.acceptImageSource = ImageSource.create(ly.img.android.R.drawable.imgly_icon_done);
    setUp();
  }

  /**
   * Each constructor calls this only after both image fields are assigned, so acceptImageSource is
   * already non-null here.
   */
  public final void setUp() {
    setImageSource(acceptImageSource);
    setOnClickListener(this);
  }

  public AcceptButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.normalImageSource = ImageSource.create(ly.img.android.R.drawable.imgly_icon_apply);
    this.acceptImageSource = ImageSource.create(ly.img.android.R.drawable.imgly_icon_done);
    setUp();
  }

  public AcceptButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.normalImageSource = ImageSource.create(ly.img.android.R.drawable.imgly_icon_apply);
    this.acceptImageSource = ImageSource.create(ly.img.android.R.drawable.imgly_icon_done);
    setUp();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      // If no handler is found, the exception is printed and stateMenu stays null, which leaves
      // the button inert.
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.register(this);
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
    // Cleared after unregistering, so later events or clicks fall into the null checks instead of
    // using a stale menu.
    stateMenu = null;
  }

  @SourceAnnotation(value = "LoadState.SOURCE_INFO")
  @MainThread
  public void onLoadStateChanged(LoadState loadState) {
    // INVISIBLE rather than GONE keeps the button's layout space while the load state is broken.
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
    // Without an attached panel the method returns early, and the previous visibility and image
    // stay as they are.
    if (panel == null || !panel.isAttached()) {
      return;
    }

    // GONE, unlike the INVISIBLE used for a broken load state, also frees the layout space.
    setVisibility(panel.isAcceptable() ? VISIBLE : GONE);

    // Matching ids select the done image and differing ids select the apply image, which is the
    // same test onClick uses to choose between save and accept.
    if (stateMenu.getCurrentToolIdOrDefault().equals(stateMenu.getCurrentPanelData().getId())) {
      setImageSource(acceptImageSource);
    } else {
      setImageSource(normalImageSource);
    }
  }

  @Override
  public void onClick(View view) {
    if (stateMenu != null) {
      // A matching id saves, a differing id accepts, so the action agrees with the image set by
      // updateVisibility.
      if (stateMenu.getCurrentToolIdOrDefault().equals(stateMenu.getCurrentPanelData().getId())) {
        stateMenu.onSaveClicked();
      } else {
        stateMenu.onAcceptClicked();
      }
    }
  }
}
