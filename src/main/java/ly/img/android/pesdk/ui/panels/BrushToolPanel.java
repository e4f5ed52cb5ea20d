/*
 * Drives the brush tool's bottom panel, which holds a list of brush options, a row of quick
 * actions, a value slider and a short-lived preview popup, all reading and writing the shared
 * BrushSettings. A click in onItemClick either runs an action or switches selectedMode, and
 * updateSlider turns that mode into a slider range and an animation. Slider drags flow through
 * onValueChanging into BrushSettings and on to updatePreview. History, layer-list, brush-color and
 * layer-touch events arrive through the SourceAnnotation methods, which refresh item enabled
 * states or the color swatch, or save a local state. onAttached finds the views and builds the
 * item lists that the other methods read.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import layout.ViewAnimatorListener;

import brushtool.R;

import events.SourceAnnotation;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BrushColorOption;
import ly.img.android.pesdk.ui.panels.item.BrushOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

import layout.DelayedTrigger;

/**
 * A tool to set some painting on the screen. You may change the brush size, hardness, color and
 * you get your color with a color pipette
 */

public class BrushToolPanel
        extends AbstractToolPanel
        implements ItemAdapter.ItemClickListener<OptionItem>, SeekSlider.SeekSliderListener, DelayedTrigger.Listener<BrushToolPanel.BrushPopupType> {
    /**
     * @exclude
     */
    public static final String BRUSH_TOOL_ID = "imgly_tool_brush";
    /**
     * Ids compared against OptionItem.getId() in onItemClick and the event handlers: 1 is size, 5
     * hardness, 4 color, 6 reset through addToLayerList, 7 clear painting, 2 redo and 3 undo; no
     * branch here handles id 0.
     */
    public static final int OPTION_ID_0 = 0;
    public static final int OPTION_ID_1 = 1;
    public static final int OPTION_ID_2 = 2;
    public static final int OPTION_ID_3 = 3;
    public static final int OPTION_ID_4 = 4;
    public static final int OPTION_ID_5 = 5;
    public static final int OPTION_ID_6 = 6;
    public static final int OPTION_ID_7 = 7;
    /**
     * @exclude
     */
    public static final int LAYOUT_RESOURCE = R.layout.brush_tool;
    public UiConfigBrush uiConfig;
    public BrushSettings brushSettings;
    public LayerListSettings layerListSettings;
    public ItemAdapter brushOptionAdapter;
    public ArrayList<BrushOption> brushOptions;
    public SeekSlider slider;
    public HorizontalListView optionListView;
    public RecyclerView quickOptionView;
    public ArrayList<OptionItem> quickOptionItems;
    public ItemAdapter quickOptionAdapter;
    public EditorShowState editorShowState;
    public BrushToolPreviewView previewView;
    public View previewPopup;
    /**
     * Selects which value the slider edits, and NONE hides the slider; onAttached reads it back so
     * that a mode set earlier is shown again.
     */
    public BrushToolMode selectedMode = BrushToolMode.NONE;
    /**
     * Created in onAttached; when it fires, onTrigger hides the preview popup.
     */
    public DelayedTrigger<BrushPopupType> popupHelper;

    @Keep
    public BrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        // get config
        uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
        editorShowState = stateHandler.getStateModel(EditorShowState.class);
        layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
        brushSettings = stateHandler.getStateModel(BrushSettings.class);

        // Fills in the configured default only when the settings hold no color yet, so a color
        // chosen earlier is kept.
        if (!brushSettings.getHasBrushColor()) {
            brushSettings.setBrushColor(uiConfig.getDefaultBrushColorValue());
        }
    }

    /**
     * @exclude
     */
    public void updateSlider() {
        // Derives the steps and range from selectedMode, then animates the slider and the
        // quick-option row in (SIZE, HARDNESS) or out (NONE) over 300 ms, and reports the slider
        // position for stage overlap.
        AnimatorSet animatorSet = new AnimatorSet();
        int steps = 0;
        float max = 0;
        float min = 0;
        float value = 0;
        boolean showSlider;

        switch (selectedMode) {
            case SIZE:
                showSlider = true;
                steps = 120;
                Rect wholeRect = getStateHandler().getStateModel(EditorShowState.class).getImageRect();
                // The lower bound is at least one pixel of the image's shorter side: for an 800 by
                // 600 image rect, 1/600 ≈ 0.0017, so any smaller configured minimum is raised to
                // that.
                min = Math.max(uiConfig.getMinimumSize(), 1f / Math.min(wholeRect.width(), wholeRect.height()));
                max = uiConfig.getMaximumSize();
                value = brushSettings.getBrushSize();
                break;
            case HARDNESS:
                showSlider = true;
                steps = 255;
                // Hardness never goes below 0.01, even if the config allows 0.
                min = Math.max(uiConfig.getMinimumHardness(), 0.01f);
                max = uiConfig.getMaximumHardness();
                value = brushSettings.getBrushHardness();
                break;
            default:
                showSlider = false;
                steps = 200;
                max = 1;
                min = 0;
                break;
        }

        if (showSlider) {
            // The percentage is read before the range changes and written back afterwards, so the
            // thumb keeps its relative spot (say 50%) and then animates from there to the stored
            // value.
            float relativeProgress = slider.getPercentageProgress();
            slider.setSteps(steps);
            slider.setMin(min);
            slider.setMax(max);
            slider.setPercentageProgress(relativeProgress);

            // Value, fade-in and slide-up run as one set, and the quick-option row slides back to
            // 0 together with the slider.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(slider, "value", slider.getValue(), value),
                    ObjectAnimator.ofFloat(slider, "alpha", slider.getAlpha(), 1),
                    ObjectAnimator.ofFloat(slider, "translationY", slider.getTranslationY(), 0),
                    ObjectAnimator.ofFloat(quickOptionView, "translationY", slider.getTranslationY(), 0));
            int[] xy = new int[2];
            slider.getLocationOnScreen(xy);
            // Subtracting the current translation gives the slider's top on screen where it rests
            // once the slide-up ends; the hidden branch passes -1 instead.
            updateStageOverlapping((int) (xy[1] - slider.getTranslationY()));
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(slider, "alpha", slider.getAlpha(), 0),
                    ObjectAnimator.ofFloat(slider, "translationY", slider.getTranslationY(), slider.getHeight()),
                    ObjectAnimator.ofFloat(quickOptionView, "translationY", slider.getTranslationY(), slider.getHeight()));
            updateStageOverlapping(-1);
        }

        animatorSet.addListener(new ViewAnimatorListener(slider));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * @exclude
     */
    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    /**
     * @exclude
     */
    @Override
    @Nullable
    public Class<? extends Settings>[] getHistorySettings() {
        //noinspection unchecked
        return new Class[]{
                BrushSettings.class,
        };
    }

    /**
     * @exclude
     */
    @Override
    @NonNull
    public Animator createExitAnimator(@NonNull View contentView) {
        // Fades the panel out and slides it down by the option list's height over 300 ms;
        // createShowAnimator runs the reverse.
        AnimatorSet animatorSet = new AnimatorSet();
        {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(contentView, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(contentView, "translationY", 0, optionListView.getHeight()));
            animatorSet.addListener(new ViewAnimatorListener(contentView));
            animatorSet.setDuration(300);
        }
        return animatorSet;
    }

    @Override
    @NonNull
    public Animator createShowAnimator(@NonNull View contentView) {
        AnimatorSet animatorSet = new AnimatorSet();
        {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(contentView, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(contentView, "translationY", optionListView.getHeight(), 0));
            animatorSet.addListener(new ViewAnimatorListener(contentView));
            long animationDuration = 300;
            // When the menu's current tool id is already this tool, the panel appears without
            // animation (duration 0).
            if (BRUSH_TOOL_ID.equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId())) {
                animationDuration = 0;
            }
            animatorSet.setDuration(animationDuration);
        }
        return animatorSet;
    }

    /**
     * @exclude
     */
    @Override
    public void onAttached(Context context, @NonNull View contentView) {
        super.onAttached(context, contentView);
        // Marks the brush settings active for as long as the panel is attached; onBeforeDetach
        // clears it.
        brushSettings.setActive(true);

        // get views from parent view
        slider = contentView.findViewById(R.id.slider);
        optionListView = contentView.findViewById(commonui.R.id.list_tools);
        previewPopup = contentView.findViewById(R.id.preview_popup);
        quickOptionView = contentView.findViewById(R.id.quick_option_list);
        previewView = contentView.findViewById(R.id.preview_view);
        // onTrigger receives BRUSH_PREVIEW_POPUP and hides the preview popup.
        popupHelper = new DelayedTrigger<>(BrushPopupType.BRUSH_PREVIEW_POPUP).setListener(this);

        // setup
        if (previewPopup != null) {
            previewPopup.setVisibility(View.GONE);
        }

        if (slider != null) {
            slider.setAlpha(0);
            slider.setMin(0);
            slider.setMax(100);
            slider.setValue(100);
            slider.setOnSeekBarChangeListener(this);

            // Posted so that hideSlider runs after layout, when getHeight() is real; called at
            // this point, the height would still be 0 and the slider would not be moved out of
            // view.
            slider.post(() -> hideSlider());
        }

        // The adapter and item list are built only when this view exists, which is why the history
        // and layer handlers check quickOptionItems for null.
        quickOptionView = (HorizontalListView) contentView.findViewById(R.id.quick_option_list);
        if (quickOptionView != null) {
            quickOptionAdapter = new ItemAdapter();
            quickOptionItems = createQuickOptionList();
            quickOptionAdapter.setDataSource(quickOptionItems);
            quickOptionAdapter.setItemClickListener(this);
            quickOptionView.setAdapter(quickOptionAdapter);
        }

        if (optionListView != null) {
            brushOptions = createBrushOptionList();

            brushOptionAdapter = new ItemAdapter();
            brushOptionAdapter.setDataSource(brushOptions);
            brushOptionAdapter.setItemClickListener(this);
            optionListView.setAdapter(brushOptionAdapter);
        }

        updateColorOptions();

        // Restores a mode left from an earlier attach by showing the slider again and selecting
        // the option whose id equals the mode value (1 for SIZE, 5 for HARDNESS).
        if (selectedMode != BrushToolMode.NONE) {
            updateSlider();

            for (BrushOption option : brushOptions) {
                if (option.getId() == selectedMode.value) {
                    brushOptionAdapter.setSelection(option);
                    break;
                }
            }
        }
    }

    /**
     * Jumps to the same end state that updateSlider animates to for NONE: the slider is fully
     * transparent and both views are pushed down by the slider's height.
     */
    private void hideSlider() {
        slider.setAlpha(0);
        slider.setTranslationY(slider.getHeight());
        quickOptionView.setTranslationY(slider.getHeight());
    }

    /**
     * Backs the id 6 item, which onLayerListChanged enables only when the selected layer is not
     * the top layer.
     */
    public void resetBrush() {
        brushSettings.addToLayerList();
    }

    /**
     * Empties the painting held by BrushSettings; onItemClick then saves a local state.
     */
    public void clearBrushData() {
        brushSettings.getPainting().clear();
    }

    /**
     * @exclude
     */
    @Override
    public int onBeforeDetach(@NonNull View contentView, boolean canceled) {
        // Ends the active state set in onAttached before the base class handles the detach.
        brushSettings.setActive(false);
        return super.onBeforeDetach(contentView, canceled);
    }

    /**
     * @exclude
     */
    @Override
    public void onDetached() {

    }

    /**
     * @exclude
     */
    @NonNull
    public ArrayList<BrushOption> createBrushOptionList() {
        return uiConfig.getOptionList();
    }

    /**
     * @exclude
     */
    public ArrayList<OptionItem> createQuickOptionList() {
        return uiConfig.getQuickOptionList();
    }

    /**
     * @param option The selected option item
     * @exclude
     */
    @Override
    public void onItemClick(@NonNull OptionItem option) {
        // Each branch changes selectedMode or runs an action, and the final updateSlider syncs the
        // slider to the result; an unknown id only refreshes the slider.
        switch (option.getId()) {
            case OPTION_ID_1: {
                // A second click on the selected size option toggles it off; clearSelection
                // already updates the slider, hence the early return.
                if (selectedMode == BrushToolMode.SIZE) {
                    clearSelection();
                    return;
                } else {
                    selectedMode = BrushToolMode.SIZE;
                    break;
                }
            }
            case OPTION_ID_5: {
                if (selectedMode == BrushToolMode.HARDNESS) {
                    clearSelection();
                    return;
                } else {
                    selectedMode = BrushToolMode.HARDNESS;
                    break;
                }
            }

            // Opening the color panel drops any slider mode, so the slider hides.
            case OPTION_ID_4: {
                openColorPanel();
                selectedMode = BrushToolMode.NONE;
                break;
            }
            // Reset clears the selection first, then commits the brush and records the change as a
            // local state.
            case OPTION_ID_6: {
                clearSelection();
                resetBrush();
                saveLocalState();
                break;
            }

            case OPTION_ID_7: {
                clearBrushData();
                saveLocalState();
                break;
            }

            // Id 2 redoes and id 3 undoes; onHistoryChanged keeps the enabled state of these two
            // items in step with the history.
            case OPTION_ID_2:
                redoLocalState();
                break;

            case OPTION_ID_3:
                undoLocalState();
                break;
        }
        updateSlider();
    }

    public void openColorPanel() {
        getStateHandler().getStateModel(UiStateMenu.class).pushToolById(ColorOptionBrushToolPanel.BRUSH_COLOR_TOOL_ID);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Also used by the toggle-off branches of onItemClick; nulling the adapter selection leaves no
     * option highlighted.
     */
    public void clearSelection() {
        brushOptionAdapter.setSelection(null);
        selectedMode = BrushToolMode.NONE;
        updateSlider();
    }

    @Override
    public void onValueChanging(SeekSlider seekSlider, float value) {
        // Writes the slider value straight into the settings while dragging, so the brush changes
        // live; in NONE mode, drags change nothing.
        switch (selectedMode) {
            case SIZE: {
                brushSettings.setBrushSize(value);
                updatePreview();
                break;
            }
            case HARDNESS: {
                brushSettings.setBrushHardness(value);
                updatePreview();
                break;
            }
        }
    }

    /**
     * @exclude
     */
    @Override
    public void onValueCommitted(SeekSlider seekSlider, float value) {

    }

    @SourceAnnotation({"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED"})
    @MainThread
    public void onHistoryChanged(HistoryState historyState) {
        // Null until onAttached has built the quick-option list.
        if (quickOptionItems != null) {
            for (OptionItem item : quickOptionItems) {
                if (item instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) item;
                    // The redo item is enabled when one redo step exists and the undo item when
                    // one undo step exists; other toggle items keep their state but are still
                    // redrawn.
                    if (toggleOption.getId() == OPTION_ID_2 || toggleOption.getId() == OPTION_ID_3) {
                        boolean enabled = (toggleOption.getId() == OPTION_ID_2 && historyState.canRedo(1)) ||
                                toggleOption.getId() == OPTION_ID_3 && historyState.canUndo(1);
                        toggleOption.setEnabled(enabled);
                    }

                    quickOptionAdapter.notifyItemChanged(toggleOption);
                }
            }
        }
    }

    @MainThread
    @SourceAnnotation({"LayerListSettings.LAYER_LIST", "LayerListSettings.SELECTED_LAYER"})
    public void onLayerListChanged() {
        if (quickOptionItems != null) {
            for (OptionItem item : quickOptionItems) {
                if (item instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) item;
                    if (toggleOption.getId() == OPTION_ID_6) {
                        // Reset is disabled when the selected layer is already the top layer.
                        toggleOption.setEnabled(!layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()));
                    }
                    quickOptionAdapter.notifyItemChanged(toggleOption);
                }
            }
        }
    }

    public void updatePreview() {
        Rect rect = editorShowState.getImageRect();
        // Shorter image side scaled by the editor zoom: a 1000 by 800 rect at scale 0.5 gives 400.
        float s = Math.min(rect.width(), rect.height()) * editorShowState.getScale();
        // The preview has no size until its popup is first shown below.
        if (previewView.getRelativeContext() != null) {
            // Multiplying by this converts the brush size into the preview view's own size units.
            double rs = previewView.getRelativeContext().toRelativeSize(s);

            float size = (float) (brushSettings.getBrushSize() * rs);
            previewView.setSize(size);
            previewView.setHardness(brushSettings.getBrushHardness());
            previewView.refreshPreview();
        }

        // Only a gone popup fades in; a visible one just takes the new values, so repeated drag
        // steps do not restart the fade.
        if (previewPopup.getVisibility() == View.GONE) {
            previewPopup.setVisibility(View.VISIBLE);
            previewPopup.setAlpha(0);
            AnimatorSet set = new AnimatorSet();

            set.playTogether(
                    ObjectAnimator.ofFloat(previewPopup, "alpha", 0, 1)
            );
            set.addListener(new ViewAnimatorListener(previewPopup));

            set.setDuration(300);
            set.start();
        }

        // Requests the delayed trigger with 1000 as its delay; when it fires, onTrigger hides the
        // popup.
        popupHelper.triggerDelayed(1000);
    }

    public void hidePreviewPopup() {
        if (previewPopup.getVisibility() == View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();

            set.playTogether(
                    ObjectAnimator.ofFloat(previewPopup, "alpha", previewPopup.getAlpha(), 0)
            );
            set.addListener(new ViewAnimatorListener(previewPopup));
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set to GONE only after the fade ends, which lets the GONE check in
                    // updatePreview fade it in again next time.
                    previewPopup.setVisibility(View.GONE);
                }
            });

            set.setDuration(300);
            set.start();
        }
    }

    @SourceAnnotation("BrushSettings.COLOR")
    @MainThread
    public void updateColorOptions() {
        // Copies the current brush color into the swatch of the id 4 color option whenever the
        // BrushSettings color event arrives, and once from onAttached.
        for (BrushOption option : brushOptions) {
            if (option.getId() == OPTION_ID_4 && option instanceof BrushColorOption) {
                BrushColorOption colorOption = (BrushColorOption) option;
                int color = brushSettings.getBrushColor();
                colorOption.setColor(color);
                brushOptionAdapter.notifyItemChanged(colorOption);
            }
        }
    }

    @Override
    public void onTrigger(BrushPopupType id) {
        hidePreviewPopup();
    }

    /**
     * Runs 30 ms after the touch-end event and saves a local state only while this panel or the
     * brush color panel is the current panel.
     */
    @SourceAnnotation(triggerDelay = 30, value = "EditorShowState.LAYER_TOUCH_END")
    public void onLayerTouchEnd(UiStateMenu uiStateMenu) {
        if (uiStateMenu.getCurrentPanelData().panelClass == getClass()
                || uiStateMenu.getCurrentPanelData().panelClass == ColorOptionBrushToolPanel.class
        ) {
            saveLocalState();
        }
    }

    public enum BrushToolMode {
        /**
         * Each value equals the option id that selects the mode, so selection can be restored by
         * comparing ids.
         */
        NONE(0), SIZE(1), HARDNESS(5);

        public final int value;

        BrushToolMode(int value) {
            this.value = value;
        }
    }

    public enum BrushPopupType {
        /**
         * The only id given to popupHelper; onTrigger ignores the id and always hides the preview
         * popup.
         */
        BRUSH_PREVIEW_POPUP;
    }
}
