/*
 * Shows a row of adjustment options and a slider that reads and writes one value of the shared
 * ColorAdjustmentSettings at a time. Clicking an option in onItemClick sets mode, and
 * updateSeekMode turns the stored value into a slider position and animates the slider in or out.
 * onValueChanging maps each slider move back into the settings, and onValueCommitted saves a
 * history step. An optional quick option row runs undo and redo, and onHistoryChanged enables its
 * toggles from the HistoryState.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import events.SourceAnnotation;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import layout.ViewAnimatorListener;

import adjustment.ResourceIds;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The AdjustmentToolPanel displays the basic adjustment tools.
 * For instance the user can set the brightness, contrast, saturation, etc.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.SeekSliderListener,
        ItemAdapter.ItemClickListener<AdjustOption> {
    /**
     * Compared with UiStateMenu's current tool id in createShowAnimator to choose the enter
     * animation's duration.
     */
    public static final String TOOL_NAME = "imgly_tool_adjustment";

    // Modes
    public static final int DEFAULT_MODE = 0;
    public static final int LAYOUT_RESOURCE = ResourceIds.Layouts.adjustmentPanel;
    public static final int OPTION_REDO = 1;
    public static final int MODE_NONE = 2;
    public static final int MODE_GAMMA = 3;
    public static final int MODE_CLARITY = 4;
    public static final int MODE_CONTRAST = 5;
    public static final int MODE_SATURATION = 6;
    public static final int MODE_BRIGHTNESS = 7;
    public static final int MODE_TEMPERATURE = 8;
    public static final int MODE_HIGHLIGHT = 9;
    public static final int MODE_EXPOSURE = 10;
    public static final int MODE_SHADOW = 11;
    public static final int MODE_BLACKS = 12;
    public static final int MODE_WHITES = 13;
    public static final int MODE_RESET = 14;
    /**
     * Mode values are matched against AdjustOption.getId(), so the options from uiConfig must use
     * these ids for selection, slider ranges and the value mapping to line up.
     */
    public static final int MODE_SHARPNESS = 15;

    /**
     * Kept on the panel instance across detach and attach, so onAttached can restore the previous
     * selection.
     */
    @NonNull
    public int mode = MODE_NONE;
    public SeekSlider seekSlider;

    /**
     * The ColorAdjustmentSettings state model, read in updateSeekMode and written in
     * onValueChanging.
     */
    public ColorAdjustmentSettings colorSettings;
    @Nullable
    public RecyclerView quickOptionView;
    public HorizontalListView optionList;
    public ItemAdapter optionAdapter;
    @Nullable
    public ItemAdapter quickOptionAdapter;

    /**
     * Stays null when the layout has no quick option list, and onHistoryChanged then does nothing.
     */
    @Nullable
    public ArrayList<OptionItem> quickOptions;
    public UiConfigAdjustment uiConfig;

    @Keep
    public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorSettings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Override
    @NonNull
    public Animator createExitAnimator(@NonNull View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        // Slides the panel down by the option list's height while it fades out.
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", 0f, optionList.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, transY);
        animatorSet.addListener(new ViewAnimatorListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    @NonNull
    public Animator createShowAnimator(@NonNull View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", optionList.getHeight(), 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, transY);
        animatorSet.addListener(new ViewAnimatorListener(view));

        UiStateMenu uiStateMenu = getStateHandler().getStateModel(UiStateMenu.class);
        String currentToolId = uiStateMenu.getCurrentToolId();
        // When UiStateMenu reports this tool as the current tool, the panel appears at once with
        // zero duration.
        animatorSet.setDuration(TOOL_NAME.equals(currentToolId) ? 0 : ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    public void onValueChanging(SeekSlider seekSlider, float current) {
        float x;
        // Turns the slider value into the stored setting, and updateSeekMode does the reverse for
        // the same modes.
        switch (mode) {
            case MODE_NONE:
                break;
            // Negative slider values are halved before adding 1, so slider -1 gives gamma 0.5, 0
            // gives 1 and 0.4 gives 1.4.
            case MODE_GAMMA:
                x = current;
                if (current > 0) {
                    x *= 1;
                } else {
                    x *= .5f;
                }
                x += 1f;
                colorSettings.setGamma(x);
                break;
            case MODE_CLARITY:
                colorSettings.setClarity(current);
                break;
            case MODE_CONTRAST:
                // Only positive values are doubled: slider 0.5 gives contrast 1.0 and -0.5 stays
                // -0.5.
                x = current;
                if (x > 0) {
                    x *= 2;
                }
                colorSettings.setContrast(x);
                break;
            case MODE_SATURATION:
                colorSettings.setSaturation(current);
                break;
            case MODE_BRIGHTNESS:
                colorSettings.setBrightness(current);
                break;
            case MODE_TEMPERATURE:
                colorSettings.setTemperature(current);
                break;
            case MODE_HIGHLIGHT:
                colorSettings.setHighlight(current);
                break;
            case MODE_EXPOSURE:
                colorSettings.setExposure(current);
                break;
            case MODE_SHADOW:
                // The stored shadow is twice the slider value, so 0.3 is saved as 0.6, and
                // updateSeekMode halves it again.
                colorSettings.setShadow(current * 2);
                break;
            case MODE_BLACKS:
                colorSettings.setBlacks(current);
                break;
            case MODE_WHITES:
                colorSettings.setWhites(current);
                break;
            case MODE_SHARPNESS:
                colorSettings.setSharpness(current);
                break;
            // other modes have no slider value
            default:
                break;
        }

    }

    @SourceAnnotation(doInitCall = true, value = {"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED"})
    @MainThread
    public void onHistoryChanged(HistoryState hasChanged) {
        // update quick options states
        if (quickOptions != null) {
            for (OptionItem option : quickOptions) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;
                    // Toggle id 1 is redo and id 0 is undo, and both check history level 1.
                    boolean enable = (toggleOption.getId() == 1 && hasChanged.canRedo(1))
                            || (toggleOption.getId() == 0 && hasChanged.canUndo(1));
                    toggleOption.setEnabled(enable);

                    // quickOptions is only set together with #quickOptionAdapter in #onAttached
                    //noinspection ConstantConditions
                    quickOptionAdapter.notifyItemChanged(toggleOption);
                }
            }
        }
    }

    @Override
    public void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);
        // Builds the main option row from uiConfig and routes its clicks to onItemClick.
        optionList = (HorizontalListView) view.findViewById(resources.ResourceIds.Id.optionList);
        optionAdapter = new ItemAdapter();

        List<AdjustOption> items = getMainOptions();

        optionAdapter.setDataSource(items);
        optionAdapter.setItemClickListener(this);
        optionList.setAdapter(optionAdapter);

        // NOTE: quickOptionList is optional
        quickOptionView = (HorizontalListView) view.findViewById(ResourceIds.Id.quickOptionList);
        if (quickOptionView != null) {
            quickOptionAdapter = new ItemAdapter();
            quickOptions = createQuickOptionList();
            quickOptionAdapter.setDataSource(quickOptions);
            quickOptionAdapter.setItemClickListener(new QuickOptionListener());
            quickOptionView.setAdapter(quickOptionAdapter);
        }

        seekSlider = (SeekSlider) view.findViewById(ResourceIds.Id.seekSlider);
        // The slider starts hidden and only becomes visible when updateSeekMode animates it in for
        // a slider mode.
        seekSlider.setAlpha(0);
        seekSlider.setOnSeekBarChangeListener(this);

        @SuppressWarnings("Convert2Lambda")
        Runnable moveDown = new Runnable() {
            @Override
            public void run() {
                // Parks the slider and the quick option row one slider height down, matching the
                // hidden position that updateSeekMode animates back to.
                seekSlider.setAlpha(0);
                seekSlider.setTranslationY(seekSlider.getHeight());
                if (quickOptionView != null) {
                    quickOptionView.setTranslationY(seekSlider.getHeight());
                }
            }
        };

        // Posted, so the slider's height is read after the current layout work has run.
        seekSlider.post(moveDown);

        // Restores a slider mode left over from an earlier attach by selecting its option,
        // scrolling it into view and showing the slider again.
        if (mode != MODE_NONE && mode != MODE_RESET) {
            for (int i = 0; i < items.size(); i++) {
                AdjustOption adjustOption = items.get(i);
                if (adjustOption.getId() == mode) {
                    optionAdapter.setSelection(adjustOption);
                    optionList.scrollToPosition(i);

                    updateSeekMode();
                    break;
                }
            }
        }
    }

    @Override
    public void onDetached() {
        if (seekSlider != null) {
            // Removes the listener, so a detached slider no longer writes into the color settings.
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(@NonNull AdjustOption item) {
        // Reset clears all adjustments first, then falls through to the mode logic: mode becomes
        // MODE_RESET, or MODE_NONE if it was already MODE_RESET, and both hide the slider.
        if (item.getId() == MODE_RESET) {
            colorSettings.resetAdjustments();
            optionAdapter.setSelection(null);
        }

        // Clicking the selected option a second time deselects it, for example brightness then
        // brightness sets MODE_NONE.
        boolean deselect = mode == item.getId();
        mode = deselect ? MODE_NONE : item.getId();

        if (deselect) {
            optionAdapter.setSelection(null);
        }

        updateSeekMode();
    }

    @SourceAnnotation("ColorAdjustmentSettings.STATE_REVERTED")
    @MainThread
    public void updateSeekMode() {
        float min;
        float max;
        float value = 0;
        boolean visible = true;

        switch (mode) {
            // Reverses the gamma mapping: gamma 0.5 gives -0.5 after subtracting 1, and dividing
            // by 0.5 brings it back to slider -1.
            case MODE_GAMMA:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getGamma() - 1;
                if (value <= 0) {
                    value /= 0.5f;
                }
                break;

            case MODE_CLARITY:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getClarity();
                break;

            case MODE_CONTRAST:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getContrast();
                // Undoes the doubling of positive contrast, so a stored 1.0 shows as 0.5.
                if (value > 0) {
                    value /= 2;
                }
                break;

            case MODE_SATURATION:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getSaturation();
                break;

            case MODE_BRIGHTNESS:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getBrightness();
                break;

            case MODE_TEMPERATURE:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getTemperature();
                break;

            case MODE_HIGHLIGHT:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getHighlight();
                break;

            case MODE_EXPOSURE:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getExposure();
                break;

            case MODE_SHADOW:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getShadow();
                value /= 2;
                break;

            case MODE_BLACKS:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getBlacks();
                break;

            case MODE_WHITES:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getWhites();
                break;

            case MODE_NONE:
            // Hiding the slider here also saves a history step, which records a reset or ends an
            // editing session.
            case MODE_RESET:
                visible = false;
                saveLocalState();
                break;

            case MODE_SHARPNESS:
                seekSlider.setSnapValue(0f);
                value = colorSettings.getSharpness();
                break;

            default:
                // Any mode without a case here, such as DEFAULT_MODE or OPTION_REDO, ends in this
                // exception.
                throw new RuntimeException("Unsupported SeekMode " + mode);
        }

        // The percentage is read before the range changes and set again afterwards, so the thumb
        // stays in place until the value animation below moves it.
        float currentPercent = seekSlider.getPercentageProgress();
        AdjustOption adjustOption = uiConfig.getOptionById(mode);
        seekSlider.setSteps(1024);
        // Falls back to the range -1 to 1 when uiConfig has no option for the mode, or when its
        // min is not below its max.
        if (adjustOption == null) {
            seekSlider.setMin(-1);
            seekSlider.setMax(1);
        } else {
            min = adjustOption.getMinValue();
            max = adjustOption.getMaxValue();
            if (min < max) {
                seekSlider.setMin(min);
                seekSlider.setMax(max);
            } else {
                Log.i("IMGLY", "Adjustment limit of " + adjustOption.getName() + "ignored because `min` is bigger or equal `max`");
                seekSlider.setMin(-1);
                seekSlider.setMax(1);
            }
        }
        seekSlider.setPercentageProgress(currentPercent);

        AnimatorSet animatorSet = new AnimatorSet();

        // Animates the slider value, the alpha and the vertical offset together, so a hidden
        // slider fades out and drops by its own height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), value),
                ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1f : 0f),
                ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), visible ? 0 : (float) seekSlider.getHeight()),
                ObjectAnimator.ofFloat(quickOptionView, "translationY", seekSlider.getTranslationY(), visible ? 0 : (float) seekSlider.getHeight())
        );

        if (visible) {
            int[] out = new int[2];
            seekSlider.getLocationOnScreen(out);
            // Subtracting the current translation gives the slider's resting top on screen even
            // while it is still moving, and that value is reported as the stage overlap.
            updateStageOverlapping((int) (out[1] - seekSlider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }

        animatorSet.addListener(new ViewAnimatorListener(seekSlider));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    @Override
    public void onValueCommitted(SeekSlider seekSlider, float value) {
        // Drags only change the settings, and this saves one history step at this panel's level
        // when the drag ends.
        saveLocalState();
    }

    public ArrayList<OptionItem> createQuickOptionList() {
        return uiConfig.getQuickOptionList();
    }

    @Override
    @Nullable
    public Class<? extends Settings>[] getHistorySettings() {
        // ColorAdjustmentSettings is the one settings class that the base panel saves, reverts and
        // levels for this panel.
        return new Class[]{ColorAdjustmentSettings.class};
    }

    public class QuickOptionListener implements ItemAdapter.ItemClickListener<OptionItem> {

        @Override
        public void onItemClick(OptionItem item) {
            // Ids match the toggles in onHistoryChanged: 0 undoes and 1 redoes at this panel's
            // history level, and other ids are ignored.
            switch (item.getId()) {
                case 0:
                    undoLocalState();
                    break;
                case 1:
                    redoLocalState();
                    break;
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    public ArrayList<AdjustOption> getMainOptions() {
        return uiConfig.getOptionList();
    }
}
