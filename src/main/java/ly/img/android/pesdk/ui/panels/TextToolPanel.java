/*
 * Edits the text of a text sticker layer through an EditText and keeps that box within the root
 * view's visible area. onAttached fills the box from pendingText or from the selected text layer,
 * then registers the panel as a global layout listener. On each layout pass, onGlobalLayout
 * resizes and shifts the views to fit those visible bounds. On leaving, onBeforeDetach removes the
 * listener, hides the keyboard and, unless state was saved, passes the trimmed text to commitText.
 * commitText edits the existing sticker, adds a new text layer or removes the selected one, and
 * onDetached keeps uncommitted text in pendingText for the next attach.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import device.DeviceInfo;

import app.geometry.RectUtils;

import app.layout.RectOverlapHelper;
import layout.ViewAnimatorListener;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;

import app.resources.ResourceIds;

import app.sdkcore.SdkContext;

import text.layout.TextLayouter;

import textui.TextStrings;

import app.view.ViewUtils;

/**
 * Panel with the text editor
 */
public class TextToolPanel extends AbstractToolPanel implements TextView.OnEditorActionListener,
    ViewTreeObserver.OnGlobalLayoutListener {
  public static final String TOOL_ID = "imgly_tool_text";
  public static final int LAYOUT_RESOURCE = TextStrings.Layouts.TEXT_PANEL;
  public EditText editText;
  /**
   * Its paint copies the EditText's typeface and size in onAttached, and its descent height is the
   * per-line divisor for the line count in onGlobalLayout.
   */
  public TextLayouter textPaintHelper;
  /**
   * Config of the text layer selected at attach time, or null; commitText replaces it with a newly
   * built config when it adds a layer.
   */
  public TextStickerConfig stickerConfig;
  /**
   * Chooses in commitText between editing stickerConfig's text and creating a new layer; only
   * onAttached sets it, so it stays false after a create until the next attach.
   */
  public boolean editingExisting = false;
  /**
   * Text carried from onDetached to the next onAttached; when non-empty it takes priority over the
   * selected layer's text.
   */
  public String pendingText = "";
  /**
   * Set in onBeforeDetach to true exactly when state was not saved, which is when the text gets
   * committed; onDetached then drops the typed text instead of keeping it.
   */
  private boolean textCommitted = false;
  public UiConfigText uiConfigText;
  public AssetConfig assetConfig;
  public LayerListSettings layerSettings;
  public View containerView = null;
  /**
   * Moved up by onGlobalLayout when its bottom falls below the visible bounds; it is found through
   * the root view, not the panel.
   */
  public View shiftView = null;
  public View rootView = null;
  public View contentView;
  public View panelView;

  /**
   * @param stateHandler Handler to get all states.
   */
  @Keep
  public TextToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    uiConfigText = stateHandler.getStateModel(UiConfigText.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    layerSettings = stateHandler.getStateModel(LayerListSettings.class);
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  @NonNull
  @Override
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet set = new AnimatorSet();

    set.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1, 0),
        ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
    );
    set.addListener(new ViewAnimatorListener(view));
    set.setDuration(300);

    return set;
  }

  @NonNull
  @Override
  public Animator createShowAnimator(@NonNull View view) {
    AnimatorSet set = new AnimatorSet();

    set.playTogether(
        ObjectAnimator.ofFloat(contentView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0)
    );
    set.addListener(new ViewAnimatorListener(contentView));
    set.setDuration(300);

    set.addListener(new Animator.AnimatorListener() {
      // Android calls onAnimationEnd after onAnimationCancel as well, so this flag makes a
      // cancelled show hide the keyboard instead of opening it.
      public boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setKeyboardVisible(!cancelled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    return set;
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    panelView = view;
    rootView = panelView.getRootView();
    // The shift view sits outside the panel, so it is looked up from the root view.
    shiftView = rootView.findViewById(ResourceIds.Id.SHIFT_VIEW);

    editText = (EditText) view.findViewById(TextStrings.Ids.EDIT_TEXT);
    contentView = view.findViewById(TextStrings.Ids.CONTENT);
    containerView = view.findViewById(TextStrings.Ids.CONTAINER);

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    if (textLayerSettings != null) {
      stickerConfig = textLayerSettings.getStickerConfig();
    } else {
      stickerConfig = null;
    }
    // Decided from stickerConfig, which is null when no text layer is selected.
    editingExisting = stickerConfig != null;

    // pendingText wins over the layer's text: with pendingText "Hi" and layer text "Old" the box
    // shows "Hi"; with neither it stays empty.
    String newText = "";
    if (!pendingText.isEmpty()) {
      newText = pendingText;

    } else if (stickerConfig != null) {
      newText = stickerConfig.getText();
    }

    editText.setText(newText);

    editText.setSingleLine(false);
    // Five lines is only the starting height; onGlobalLayout later sets min and max lines from the
    // available space.
    editText.setLines(5);
    editText.setOnEditorActionListener(this);
    // Places the cursor after the last character.
    editText.setSelection(editText.getText().length());

    if (!DeviceInfo.HAS_PRE_ICE_CREAM) {
      InputFilter[] filters = {TextLayouter.createSpecialCharFilter()};
      editText.setFilters(filters);
    }

    // onGlobalLayout reads textPaintHelper, which is created just below; the callback only comes
    // from a later layout pass.
    updateLayoutListener(true);
    textPaintHelper = new TextLayouter();
    // Matching the EditText's typeface and size makes the paint's descent height fit the box,
    // which the line count in onGlobalLayout divides by.
    Paint textPaint = textPaintHelper.getPaint();
    textPaint.setTypeface(editText.getTypeface());
    textPaint.setTextSize(editText.getTextSize());
  }

  /**
   * Slides contentView from its current offset down by its measured height, then tears down the
   * layout listener and keyboard and commits unless state was saved; the returned 300 equals the
   * slide's duration.
   */
  @Override
  public int onBeforeDetach(@NonNull View view, boolean stateSaved) {
    super.onBeforeDetach(view, stateSaved);
    if (contentView != null) {
      AnimatorSet set = new AnimatorSet();
      set.playTogether(
          ObjectAnimator.ofFloat(contentView, "translationY",
              contentView.getTranslationY(), contentView.getMeasuredHeight())
      );
      set.addListener(new ViewAnimatorListener(view));
      set.setDuration(300);
      set.start();
    }

    // Removing the listener also resets the editText and shiftView offsets, so no later layout
    // pass moves them again.
    updateLayoutListener(false);
    setKeyboardVisible(false);
    textCommitted = !stateSaved;
    if (!stateSaved && editText != null) {
      // The text is trimmed before commit, so whitespace-only input counts as empty and removes
      // the selected text layer.
      commitText(editText.getText().toString().trim());
    }

    return 300;
  }

  /**
   * Add or remove the global layout listener
   *
   * @param add true if the layout change listener be added or false if it should be removed
   */
  public void updateLayoutListener(boolean add) {
    // Removing before adding means repeated calls with true register the listener only once;
    // nothing happens while panelView is null.
    if (panelView != null) {
      panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (add) {
        panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        // Undoes the offsets that onGlobalLayout applied.
        editText.setTranslationY(0f);

        if (shiftView != null) {
          shiftView.setTranslationY(0f);
        }
      }
    }
  }

  @Override
  public void onDetached() {
    // Kept, unless it was committed, so the next onAttached restores what was typed.
    pendingText = editText != null && !textCommitted ? editText.getText().toString() : "";
    // The shift view is looked up again from the panel's current root before its offset is
    // cleared.
    rootView = panelView != null ? panelView.getRootView() : null;
    shiftView = rootView != null ? rootView.findViewById(ResourceIds.Id.SHIFT_VIEW) : null;

    if (shiftView != null) {
      shiftView.setTranslationY(0f);
    }
  }

  /**
   * Returns the selected layer only when it is a TextLayerSettings; no selection or another layer
   * type gives null.
   */
  public final TextLayerSettings getTextLayerSettings() {
    AbsLayerSettings selectedLayer = layerSettings.getSelectedLayer();
    TextLayerSettings old = null;
    if (selectedLayer instanceof TextLayerSettings) {
      old = (TextLayerSettings) selectedLayer;
    }
    return old;
  }

  /**
   * Commits the text
   *
   * @param text the new text
   */
  public void commitText(@NonNull String text) {
    // Non-blank text with editingExisting updates the existing config in place. Other non-blank
    // text builds a new sticker from UiStateText's font, colours and alignment and adds it as a
    // layer. Blank text removes the selected text layer, or does nothing if none is selected.
    TextLayerSettings textLayerSettings = getTextLayerSettings();

    if (!text.trim().isEmpty()) {
      if (editingExisting && stickerConfig != null) {
        // only edit sticker text
        stickerConfig.setText(text);
        if (textLayerSettings != null) {
          // The config is changed in place, so the layer is told explicitly that it changed.
          textLayerSettings.notifyConfigChanged();
        }
      } else {
        StateHandler stateHandler = getStateHandler();

        // or create new text sticker
        UiStateText uiStateText = stateHandler.getStateModel(UiStateText.class);

        FontAsset font = assetConfig.getAsset(FontAsset.class, uiStateText.getFontId());
        int fillColor = uiStateText.getTextColor();
        int outlineColor = uiStateText.getBackgroundColor();
        Paint.Align alignment = uiStateText.getAlignment();

        stickerConfig = new TextStickerConfig(text, alignment, font, fillColor, outlineColor);
        TextLayerSettings spriteSettings = stateHandler.createLayerSettings(TextLayerSettings.class, stickerConfig);

        CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
        // Only the addLayer path calls saveEndState.
        if (canvasSettings.getAutoSelectSprites()) {
          layerSettings.addAndSelectLayer(spriteSettings);
        } else {
          layerSettings.addLayer(spriteSettings);
          saveEndState();
        }
      }
    } else if (textLayerSettings != null) {
      layerSettings.removeLayer(textLayerSettings);
    }
  }

  /**
   * Any editor action, whatever its id or key event, leaves the tool; returning true consumes the
   * action.
   */
  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    StateHandler stateHandler = getStateHandler();
    stateHandler.getStateModel(UiStateMenu.class).leaveTool(false);
    return true;
  }

  /**
   * Opens or closes the keyboard
   *
   * @param visible open or close the keyboard
   */
  public void setKeyboardVisible(boolean visible) {
    // Does nothing without an editText; showing first requests focus from touch so the soft input
    // has a focused target, while hiding uses the EditText's window token.
    if (editText != null) {
      InputMethodManager mgr = (InputMethodManager) SdkContext.getSystemService2(Context.INPUT_METHOD_SERVICE);
      if (visible) {
        editText.requestFocusFromTouch();
        mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    }
  }

  @Override
  public void onGlobalLayout() {
    if (panelView != null) {
      // Every size below is measured against the root view's visible bounds on screen, as returned
      // by ViewUtils.
      Rect keyboardHeightRect = ViewUtils.getVisibleBoundsOnScreen(panelView.getRootView());

      int[] location = new int[2];
      panelView.getLocationOnScreen(location);
      if (location[1] < keyboardHeightRect.top) {
        location[1] = location[1] + keyboardHeightRect.top;
      }

      if (editText != null && shiftView != null && containerView != null) {
        // The container gets the visible height minus the shift view's height.
        containerView.getLayoutParams().height = keyboardHeightRect.height() - shiftView.getHeight();
        containerView.invalidate();

        float currentY = ViewUtils.getScreenY(shiftView);
        float bottomY = currentY + shiftView.getHeight();

        // Example: visible bottom 1200 with the shift view's top at 1100 and height 200 gives
        // bottomY 1300 and a delta of 100, so the shift view moves up 100; a negative delta clamps
        // to 0 and leaves it in place.
        float deltaToBottom = bottomY - keyboardHeightRect.bottom;

        float cutToBottom = Math.max(0f, deltaToBottom);
        shiftView.setTranslationY(-cutToBottom);

        RectOverlapHelper.setVerticalBounds(keyboardHeightRect,
            currentY + shiftView.getTranslationY(),
            bottomY + shiftView.getTranslationY()
        );

        float containerViewY = ViewUtils.getScreenY(containerView);
        float topDelta = bottomY - containerViewY;
        // The container is pushed down to the shift view's untranslated bottom only while the
        // shift view's top lies above the visible centre, and never moved upward.
        if (currentY < keyboardHeightRect.centerY()) {
          topDelta = Math.max(0, topDelta);
          containerView.setTranslationY(topDelta);
        }

        // Lines that fit are (visible height - shift height) / descent height, at least 1; for
        // example (1000 - 200) / 40 gives 20. The lines are reset only when that count changes.
        int lineCount = Math.max(1, (int) ((keyboardHeightRect.height() - shiftView.getHeight())
            / textPaintHelper.getDescentHeight()));
        if (lineCount != editText.getMaxLines()) {
          editText.setMinLines(lineCount);
          editText.setMaxLines(lineCount);
        }
      }
      // The rect goes back through RectUtils.recycle, so it must not be read after this.
      RectUtils.recycle(keyboardHeightRect);
    }
  }

  /**
   * Layer list changes are the state recorded in this tool's history.
   */
  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        LayerListSettings.class
    };
  }
}
