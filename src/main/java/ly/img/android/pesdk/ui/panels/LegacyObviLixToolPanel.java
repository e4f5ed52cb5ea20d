/*
 * Edits the text and color of a text design layer through an EditText and a color list. onAttached
 * fills the input from pendingText or from the selected layer, picks the initial color and starts
 * listening for global layout. onGlobalLayout then moves the preview, color list and content area
 * into the visible screen area and resizes the input's line count. onBeforeDetach stops listening,
 * hides the keyboard, stores the color and, on commit, passes the trimmed text to saveText, which
 * creates, updates or removes the layer. onDetached keeps the raw input in pendingText for the
 * next attach, and any editor action leaves the tool.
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
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.sdkcore.SdkContext;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.ObviLix;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

import app.geometry.RectUtils;

import text.layout.TextLayouter;

import app.view.ViewUtils;

import layout.ViewAnimatorListener;
import app.layout.RectOverlapHelper;

public class LegacyObviLixToolPanel extends AbstractToolPanel implements
    ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
  public static final String TOOL_NAME = "imgly_tool_text_design_legacy";
  public static final int LAYOUT_RESOURCE = textdesignres.R.layout.imgly_panel_text_design2;
  public UiConfigObviLix uiConfig;
  public LayerListSettings layerListSettings;
  public EditText textInput;
  public View inputContainer;
  public RecyclerView itemRecycler;
  public ItemAdapter colorAdapter;
  public View attachedView;
  public TextLayouter textMeasure;
  /**
   * Looked up from the root view, because the preview lies outside this panel's own view.
   */
  public View overlayView = null;
  public View contentArea = null;
  public int selectedColor = 0;
  /**
   * Holds the input text from the last detach; when non-empty it is preferred over the layer's
   * text on the next attach.
   */
  public String pendingText = "";
  /**
   * Set only when a text design layer is selected at attach; while null, saveText creates a new
   * layer.
   */
  public ObviLixLayerSettings obviLixSettings;

  @Keep
  public LegacyObviLixToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    uiConfig = stateHandler.getStateModel(UiConfigObviLix.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
  }

  @NonNull
  @Override
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet closeAnimation = new AnimatorSet();
    closeAnimation.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight())
    );
    closeAnimation.addListener(new ViewAnimatorListener(view));
    closeAnimation.setDuration(300);
    return closeAnimation;
  }

  @NonNull
  @Override
  public Animator createShowAnimator(@NonNull View view) {

    // Only inputContainer is animated, sliding up from its height to 0 while fading in.
    AnimatorSet showAnimation = new AnimatorSet();
    showAnimation.playTogether(
        ObjectAnimator.ofFloat(inputContainer, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(inputContainer, "translationY", inputContainer.getHeight(), 0f)
    );
    showAnimation.addListener(new ViewAnimatorListener(inputContainer));
    showAnimation.setDuration(300);

    // AnimatorSet calls onAnimationEnd even after a cancel, so the flag makes a cancelled show
    // hide the keyboard instead of opening it.
    showAnimation.addListener(new Animator.AnimatorListener() {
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

    return showAnimation;
  }

  public void setLayoutListening(boolean active) {
    if (attachedView != null) {
      // Removing first means repeated calls with true register the listener once; turning it off
      // resets the input and overlay offsets to 0.
      attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (active) {
        attachedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        textInput.setTranslationY(0);
        if (overlayView != null) {
          overlayView.setTranslationY(0);
        }
      }
    }
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    attachedView = view;

    overlayView = view.getRootView().findViewById(uires.R.id.ui_text_design_preview);
    textInput = view.findViewById(textdesignres.R.id.ui_text_design_input);
    inputContainer = view.findViewById(textdesignres.R.id.ui_text_design_footer);
    itemRecycler = view.findViewById(textdesignres.R.id.ui_text_design_item_recycler);
    contentArea = view.findViewById(textdesignres.R.id.ui_text_design_content);

    textInput.setSingleLine(false);
    // The starting line count of 5 is replaced by the min and max lines that onGlobalLayout
    // computes.
    textInput.setLines(5);
    textInput.setOnEditorActionListener(this);
    textInput.setFilters(new InputFilter[]{TextLayouter.createSpecialCharFilter()});
    String lastText = "";
    // An existing text design layer supplies its color and text. For a new layer, the color is the
    // last one stored in UiStateObviLix.
    AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();
    if (layerSettings instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerSettings;
      selectedColor = obviLixSettings.getColor();
      lastText = obviLixSettings.getText();
    } else {
      selectedColor = getStateHandler()
          .getStateModel(UiStateObviLix.class).getColor();
    }
    // Unsaved input wins over the layer's text: with pendingText "" and layer text "Hi", the input
    // shows "Hi".
    String editText = pendingText;
    if (editText.isEmpty()) {
      editText = lastText;
    }
    textInput.setText(editText);
    // Puts the cursor after the last character.
    textInput.setSelection(textInput.getText().length());

    setLayoutListening(true);

    textMeasure = new TextLayouter();
    // The paint copies the input's typeface and size, so the descent height used in onGlobalLayout
    // fits the input's text.
    Paint paint = textMeasure.getPaint();
    paint.setTypeface(textInput.getTypeface());
    paint.setTextSize(textInput.getTextSize());

    colorAdapter = new ItemAdapter();
    colorAdapter.setDataSource(uiConfig.getTextColorList());


    // Selects and scrolls to the first color equal to selectedColor; if none matches, no item is
    // selected.
    for (ColorItem colorItem : uiConfig.getTextColorList()) {
      if (colorItem.getColorAsset().getColor() == selectedColor) {
        colorAdapter.setSelection(colorItem);
        itemRecycler.scrollToPosition(colorAdapter.indexOf(colorItem));
        break;
      }
    }
    itemRecycler.setAdapter(colorAdapter);

    // A click only updates selectedColor; the color reaches the layer through saveText in
    // onBeforeDetach on commit.
    colorAdapter.setItemClickListener(new ItemAdapter.ItemClickListener<ColorItem>() {
      @Override
      public void onItemClick(ColorItem colorItem) {
        LegacyObviLixToolPanel.this.setSelectedColor(colorItem);
      }
    });
  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean reverted) {
    // The color is stored in UiStateObviLix on both revert and commit. Only a commit saves the
    // trimmed text. The returned 300 equals the close animation's duration.
    super.onBeforeDetach(view, reverted);
    if (reverted) {
      // A revert leaves no layer selected.
      layerListSettings.selectLayer(null);
    }

    if (inputContainer != null) {
      // Slides the footer from its current offset down by its measured height.
      AnimatorSet closeAnimation = new AnimatorSet();
      closeAnimation.playTogether(
          ObjectAnimator.ofFloat(
              inputContainer,
              "translationY",
              inputContainer.getTranslationY(),
              inputContainer.getMeasuredHeight()
          )
      );
      closeAnimation.addListener(new ViewAnimatorListener(view));
      closeAnimation.setDuration(300);
      closeAnimation.start();
    }
    // Stopping the listener first means no further layout passes move the views while the keyboard
    // closes.
    setLayoutListening(false);
    setKeyboardVisible(false);

    getStateHandler()
        .getStateModel(UiStateObviLix.class)
        .setColor(selectedColor);

    if (!reverted) {
      if (textInput != null) {
        String text = textInput.getText().toString().trim();
        saveText(text, selectedColor);
      }
    }
    return 300;
  }

  @Override
  public void onDetached() {
    // Stores the untrimmed text, unlike the commit path.
    pendingText = textInput != null ? textInput.getText().toString() : null;
    View rootView = attachedView != null ? attachedView.getRootView() : null;
    // Finds the preview through the root view again and clears its offset.
    View previewView = rootView != null ? rootView.findViewById(uires.R.id.ui_text_design_preview) : null;
    if (previewView != null) {
      previewView.setTranslationY(0);
    }
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  /**
   * Blank text (after trim) deletes an existing layer and never creates one. A new layer takes its
   * design from the id in UiStateObviLix. With auto-select it is added and selected; otherwise
   * it is added and an end state is saved.
   */
  public final void saveText(@NonNull String text, int color) {
    if (!text.trim().isEmpty()) {
      if (obviLixSettings == null) {
        UiStateObviLix state = getStateHandler().getStateModel(UiStateObviLix.class);
        // The design comes from the id stored in UiStateObviLix, and the result is cast to
        // ObviLixLayerSettings.
        ObviLixLayerSettings layer = (ObviLixLayerSettings) getStateHandler().createLayerSettings(
            ObviLixLayerSettings.class,
            getStateHandler().getStateModel(AssetConfig.class)
                .getAsset(ObviLix.class, state.getObviLixId())
        );
        layer.setText(text);
        layer.setColor(color);

        if (getStateHandler().getStateModel(CanvasSettings.class).getAutoSelectSprites()) {
          layerListSettings.addAndSelectLayer(layer);
        } else {
          layerListSettings.addLayer(layer);
          saveEndState();
        }
      } else {
        obviLixSettings.setText(text);
        obviLixSettings.setColor(color);
        // An edited existing layer is selected again after its text and color change.
        layerListSettings.selectLayer(obviLixSettings);
      }
    } else if (obviLixSettings != null) {
      layerListSettings.removeLayer(obviLixSettings);
    }
  }

  public final void setKeyboardVisible(boolean show) {
    if (textInput != null) {
      // Showing requests focus first, since showSoftInput acts on the focused view; hiding uses
      // the input's window token.
      InputMethodManager inputMethodManager = (InputMethodManager) SdkContext
          .getSystemService2(Context.INPUT_METHOD_SERVICE);
      if (show) {
        textInput.requestFocusFromTouch();
        inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
      } else {
        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
      }
    }
  }

  @Override
  public void onGlobalLayout() {
    if (attachedView != null) {
      // Visible bounds of the root view on screen, which shrink while the keyboard is open.
      Rect canvasVisibleBounds = ViewUtils
          .getVisibleBoundsOnScreen(attachedView.getRootView());
      int[] attachedViewPosition = new int[2];
      attachedView.getLocationOnScreen(attachedViewPosition);

      // When the panel's screen y is above the visible top, the top is added to it.
      if (attachedViewPosition[1] < canvasVisibleBounds.top) {
        attachedViewPosition[1] += canvasVisibleBounds.top;
      }
      if (textInput != null && overlayView != null && contentArea != null) {

        // The content area gets the visible height minus the preview height: 1200 visible and a
        // 400 preview give 800.
        contentArea.getLayoutParams().height = canvasVisibleBounds.height() - overlayView.getHeight();
        contentArea.invalidate();

        float previewMin = ViewUtils.getScreenY(overlayView);
        float previewMax = previewMin + overlayView.getHeight();
        float neededTransition;

        // Move overlay up
        float translationY = -Math.max(0, previewMax - canvasVisibleBounds.bottom);
        overlayView.setTranslationY(translationY);
        // Passes the bounds and the preview's shifted top and bottom to
        // RectOverlapHelper.excludeRange before the color list is placed.
        RectOverlapHelper.excludeRange(
            canvasVisibleBounds,
            previewMin + overlayView.getTranslationY(),
            previewMax + overlayView.getTranslationY()
        );

        // Move item scroller up
        float scrollerMin = ViewUtils.getScreenY(itemRecycler);
        float scrollerMax = scrollerMin + itemRecycler.getHeight();
        // The color list moves up the same way, by how far its bottom passes the visible bottom,
        // never down.
        neededTransition = -Math.max(0, scrollerMax - canvasVisibleBounds.bottom);
        itemRecycler.setTranslationY(neededTransition);

        RectOverlapHelper.excludeRange(
            canvasVisibleBounds,
            scrollerMin + itemRecycler.getTranslationY(),
            scrollerMax + itemRecycler.getTranslationY()
        );

        // Move content area below the overlay
        float contentMin = ViewUtils.getScreenY(contentArea);
        // Only when the preview's top lies above the middle of the visible area is the content
        // pushed below it, by previewMax minus contentMin and never negative: 500 and 300 give
        // 200.
        if (previewMin < canvasVisibleBounds.centerY()) {
          float contentMargin = previewMax - contentMin;
          contentArea.setTranslationY(Math.max(0, contentMargin));
        }

        // Line count is the space left after the preview divided by the descent height, at least
        // 1: 800 / 40 gives 20. It is set only when it differs, so the same count is not applied
        // again on each layout pass.
        int newLines = Math.max(
            1, (int) ((canvasVisibleBounds.height() - overlayView.getHeight()) / textMeasure.getDescentHeight())
        );
        if (newLines != textInput.getMaxLines()) {
          textInput.setMinLines(newLines);
          textInput.setMaxLines(newLines);
        }
      }
      // The rect is handed to RectUtils.recycle and is not used after this.
      RectUtils.recycle(canvasVisibleBounds);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any editor action leaves the tool, and returning true consumes the action.
    getStateHandler().getStateModel(UiStateMenu.class).leaveTool(false);
    return true;
  }

  /**
   * Takes the color value of the clicked item as selected color.
   *
   * @param value the clicked color item
   */
  private void setSelectedColor(ColorItem value) {
    selectedColor = value.getColorAsset().getColor();
  }
}
