/*
 * Lets the user type the text of a text design layer and writes it back into the layer list.
 * onAttached fills a multi-line edit field with the selected layer's text, or with text kept from
 * the last detach. It also registers a global layout listener and builds a TextLayouter that uses
 * the field's typeface and size. On each layout pass, onGlobalLayout fits the text container and
 * line count to the visible area and lifts the bottom bar into view. onBeforeDetach removes the
 * listener and hides the keyboard. When applied is false it also calls applyText, which creates,
 * updates or removes the layer, and onDetached keeps any unapplied text in pendingText.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.geometry.RectUtils;
import app.layout.RectOverlapHelper;
import layout.ViewAnimatorListener;
import app.resources.ResourceIds;
import app.sdkcore.SdkContext;
import app.view.ViewUtils;

import androidx.annotation.NonNull;

import text.layout.TextLayouter;

import obvilix.ObviLixStrings;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.ObviLix;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;

/**
 * Tool panel for entering the text of a text design layer.
 */
public class ObviLixToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    public static final String TOOL_NAME = "imgly_tool_text_design";
    public static final int LAYOUT_RESOURCE = ObviLixStrings.Layouts.TEXT_TOOL_PANEL;
    public UiConfigObviLix uiConfig;
    public UiStateObviLix uiState;
    public LayerListSettings layerListSettings;

    public View attachedView;
    public View contentView;
    /**
     * Found from the root view, so the bar may lie outside this panel's own view tree;
     * onGlobalLayout moves it and updateLayoutListener(false) resets it to zero.
     */
    public View bottomBar = null;
    public EditText editText;
    public View textContainer = null;

    /**
     * Layer being edited, or null when the selected layer is not a text design layer; null makes
     * applyText create a new layer instead of updating one.
     */
    public ObviLixLayerSettings layerSettings;
    /**
     * Used only to measure line height, so its paint is set to the edit field's typeface and text
     * size in onAttached.
     */
    public TextLayouter obviLix;
    /**
     * Text left unapplied at the last detach; when non-empty it replaces the layer's stored text
     * on the next attach.
     */
    public String pendingText = "";
    /**
     * Set in onBeforeDetach once applyText has run, so onDetached clears pendingText instead of
     * keeping it; reset to false on each attach.
     */
    private boolean textApplied = false;

    @Keep
    public ObviLixToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        uiConfig = stateHandler.getStateModel(UiConfigObviLix.class);
        uiState = stateHandler.getStateModel(UiStateObviLix.class);

        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Fades the panel out while sliding it down by its own height over 300 ms.
     */
    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull final View panel) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(panel, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(panel, "translationY",
                        0, panel.getHeight())
        );
        animator.addListener(new ViewAnimatorListener(panel));
        animator.setDuration(300L);
        return animator;
    }

    /**
     * Animates contentView rather than the panel passed in, fading it in and sliding it up from
     * its own height; the keyboard is opened only when the animation finishes.
     */
    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panel) {
        final AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0)
        );
        animator.addListener(new ViewAnimatorListener(contentView));
        animator.setDuration(300L);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag stops a
            // cancelled show from opening the keyboard.
            boolean cancel = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setKeyboardVisible(!cancel);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancel = true;
            }
        };
        animator.addListener(animatorListener);
        return animator;
    }

    @Override
    public void onAttached(Context context, @NonNull View panel) {
        super.onAttached(context, panel);
        attachedView = panel;
        bottomBar = panel.getRootView().findViewById(ResourceIds.Id.BOTTOM_BAR);
        editText = panel.findViewById(ObviLixStrings.Views.EDIT_TEXT);
        contentView = panel.findViewById(ObviLixStrings.Views.CONTENT_VIEW);
        textContainer = panel.findViewById(ObviLixStrings.Views.TEXT_CONTAINER);

        // Starts at five lines; onGlobalLayout later sets min and max lines to fit the visible
        // area.
        editText.setSingleLine(false);
        editText.setLines(5);
        editText.setOnEditorActionListener(this);
        // Replaces any filters already on the field with just TextLayouter's special-character
        // filter.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = TextLayouter.createSpecialCharFilter();
        editText.setFilters(filterArray);

        String text = "";
        textApplied = false;
        AbsLayerSettings selectedLayer = layerListSettings.getSelectedLayer();

        if (selectedLayer instanceof ObviLixLayerSettings) {
            layerSettings = (ObviLixLayerSettings) selectedLayer;
            text = layerSettings.getText();
        } else {
            layerSettings = null;
        }

        // Text left unapplied at the last detach wins over the layer's stored text.
        if (!pendingText.isEmpty()) {
            text = pendingText;
        }

        editText.setText(text);
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().toString().length());

        // The first global-layout callback runs after this method returns, so obviLix below is
        // set before onGlobalLayout reads its descent height.
        updateLayoutListener(true);

        obviLix = new TextLayouter();
        // Matching paint settings let getDescentHeight reflect the edit field's line height in
        // onGlobalLayout.
        Paint textPaint = obviLix.getPaint();
        textPaint.setTypeface(editText.getTypeface());
        textPaint.setTextSize(editText.getTextSize());
    }

    /**
     * Slides contentView down from its current offset by its measured height, then detaches the
     * listener and hides the keyboard. Returns 300, the same length as the slide.
     */
    @Override
    public int onBeforeDetach(@NonNull final View panel, boolean applied) {
        super.onBeforeDetach(panel, applied);
        if (contentView != null) {
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(contentView, "translationY",
                            contentView.getTranslationY(), contentView.getMeasuredHeight()
                    )
            );
            animator.addListener(new ViewAnimatorListener(panel));
            animator.setDuration(300L);
            animator.start();
        }
        updateLayoutListener(false);
        setKeyboardVisible(false);

        // Text is trimmed first, so whitespace-only input counts as blank and removes an existing
        // layer.
        if (!applied && editText != null) {
            applyText(editText.getText().toString().trim());
            textApplied = true;
        }

        return 300;
    }

    /**
     * Color comes from the UI state, not the layer, so applyText overwrites an existing layer's
     * color with it.
     */
    public int getColor() {
        return uiState.getColor();
    }

    @Override
    public void onDetached() {
        // Keeps the untrimmed text only when applyText did not run in this detach; the bottom bar
        // is looked up again from the root view and its lift removed.
        if (editText != null && !textApplied) {
            pendingText = editText.getText().toString();
        } else {
            pendingText = "";
        }
        View view = attachedView == null ? null : attachedView.getRootView();
        if (view != null) {
            view = view.findViewById(ResourceIds.Id.BOTTOM_BAR);
        }
        if (view != null) {
            view.setTranslationY(0);
        }
    }

    /**
     * Removing first keeps the listener from being added twice when called with true repeatedly;
     * with false, the edit field and bottom bar go back to zero translation. Does nothing while
     * attachedView is null.
     */
    public void updateLayoutListener(boolean register) {
        if (attachedView != null) {
            attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (register) {
                attachedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                editText.setTranslationY(0);
                if (bottomBar != null) {
                    bottomBar.setTranslationY(0);
                }
            }
        }
    }

    /**
     * Show or hide the keyboard.
     */
    public final void setKeyboardVisible(final boolean visible) {
        if (editText != null) {
            InputMethodManager keyboard = (InputMethodManager) SdkContext.getSystemService2(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                // Focus is requested first so the soft input has a focused view to show for.
                editText.requestFocusFromTouch();
                keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (attachedView != null) {
            Rect bounds;
            int[] intPosition;
            // Visible on-screen area of the root view, as reported by ViewUtils; it is recycled at
            // the end of this method.
            bounds = ViewUtils.getVisibleBoundsOnScreen(attachedView.getRootView());
            intPosition = new int[2];
            attachedView.getLocationOnScreen(intPosition);
            if (intPosition[1] < bounds.top) {
                intPosition[1] += bounds.top;
            }
            if (editText != null && bottomBar != null && textContainer != null) {
                ViewGroup.LayoutParams params = textContainer.getLayoutParams();
                // Container height is the visible height minus the bar height; for example, 1600
                // visible and a 160 bar give 1440.
                params.height = bounds.height() - bottomBar.getHeight();
                textContainer.invalidate();
                float barPosition = ViewUtils.getScreenY(bottomBar);
                float bottombarBottom = barPosition + bottomBar.getHeight();
                // How far the bar's bottom reaches below the visible area. With the bar bottom at
                // 1800 and the visible bottom at 1200 the bar is lifted by 600; a bar fully inside
                // the area gets zero.
                float difference = bottombarBottom - (float) bounds.bottom;
                bottomBar.setTranslationY(-Math.max(0f, difference));
                // Uses the bar's range after the lift, since getTranslationY now holds the value
                // just set.
                RectOverlapHelper.excludeVerticalRange(bounds, barPosition + bottomBar.getTranslationY(), bottombarBottom + bottomBar.getTranslationY());
                float textY = ViewUtils.getScreenY(textContainer);
                // When the bar sits in the upper half of the visible area, the container is pushed
                // down so it starts below the bar; a bar bottom at 200 and container top at 120
                // give a shift of 80.
                if (barPosition < bounds.centerY()) {
                    textContainer.setTranslationY(Math.max(0, bottombarBottom - textY));
                }
                // Visible height less the bar height, divided by one line's descent height and
                // truncated, with at least one line; for example, (1200 - 160) / 52 gives 20
                // lines.
                int maxLines = Math.max(1, (int) ((bounds.height() - bottomBar.getHeight()) / obviLix.getDescentHeight()));
                // Line limits change only when they differ, because setting them triggers a new
                // layout and would otherwise fire this listener on every pass.
                if (maxLines != editText.getMaxLines()) {
                    editText.setMinLines(maxLines);
                    editText.setMaxLines(maxLines);
                }
            }
            RectUtils.recycle(bounds);
        }
    }

    /**
     * Applies the text.
     */
    public final void applyText(@NonNull final String text) {
        // Non-blank text with no layer creates one from the design asset whose id the UI state
        // holds. An existing layer gets the new text and color and is selected. Blank text removes
        // an existing layer and otherwise does nothing.
        if (!text.trim().isEmpty()) {
            if (layerSettings == null) {
                StateHandler stateHandler = getStateHandler();
                UiStateObviLix uiStateObviLix = stateHandler.getStateModel(UiStateObviLix.class);
                AssetConfig assetConfig = stateHandler.getStateModel(AssetConfig.class);

                ObviLixLayerSettings layerSettings = stateHandler.createLayerSettings(ObviLixLayerSettings.class, assetConfig.getAsset(ObviLix.class, uiStateObviLix.getObviLixId()));
                layerSettings.setText(text);
                layerSettings.setColor(getColor());

                CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
                // With auto-select on, the new layer is added and selected; otherwise it is only
                // added and the end state is saved.
                if (canvasSettings.getAutoSelectSprites()) {
                    layerListSettings.addAndSelectLayer(layerSettings);
                } else {
                    layerListSettings.addLayer(layerSettings);
                    saveEndState();
                }
            } else {
                layerSettings.setText(text);
                layerSettings.setColor(getColor());
                layerListSettings.selectLayer(layerSettings);
            }
        } else {
            if (layerSettings != null) {
                layerListSettings.removeLayer(layerSettings);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any editor action from the field closes the tool and consumes the event, so the text is
        // committed through onBeforeDetach.
        getStateHandler().getStateModel(UiStateMenu.class).leaveTool(false);
        return true;
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }
}
