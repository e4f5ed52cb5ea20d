/*
 * Shows a row of color items plus a slide-up color picker and a pipette mode, and writes the
 * chosen color through the abstract setColor, so each subclass decides where it is stored.
 * onAttached fills the list from getColorList and selects the item that matches getColor. A click
 * on the current item toggles the picker, and any click applies the item's color. A pipette item
 * turns on ColorPipetteState sampling, whose color events come back through setPipetteColor. This
 * panel turns sampling off while the picker is shown and on detach.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import commonui.R;

import events.SourceAnnotation;

import androidx.annotation.MainThread;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView;

import layout.ViewAnimatorListener;

/**
 * Abstract tool-panel which is able to show a color chooser.
 * <p>
 * Here you can select a color.
 */
@Keep
public abstract class ColorOptionToolPanel
        extends AbstractToolPanel
        implements ItemAdapter.ItemClickListener<ColorItem>, ColorPickerView.OnColorPickerSelectionListener {

    /**
     * @exclude
     */
    private static final int LAYOUT = R.layout.tool_color_wheel;
    /**
     * @exclude
     */
    private final ColorPipetteState colorPipetteState;
    private HorizontalListView listView;
    private ItemAdapter listAdapter;
    /**
     * The item clicked last; it is null until the first click and is compared with the next click
     * to decide whether to toggle the picker.
     */
    @Nullable
    private ColorItem currentColorConfig = null;
    /**
     * The picker's target state, flipped at the start of toggleColorPicker before its animation
     * runs.
     */
    private boolean colorPickerIsVisible = false;
    private ColorPickerView colorPicker;

    @Keep
    public ColorOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);
    }

    /**
     * Should return the currently selected color.
     */
    @ColorInt
    public abstract int getColor();

    /**
     * Should set the correct color value.
     */
    public abstract void setColor(@ColorInt int color);

    /**
     * Should return a list of available colors.
     */
    public abstract ArrayList<ColorItem> getColorList();

    /**
     * @exclude
     */
    @Override
    public int getLayoutResource() {
        return LAYOUT;
    }

    /**
     * @exclude
     */
    @Override
    @NonNull
    public Animator createExitAnimator(@NonNull View contentView) {
        // The same fade and slide as the brush panel, with the distance taken from the color
        // list's height.
        AnimatorSet animatorSet = new AnimatorSet();
        {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(contentView, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(contentView, "translationY", 0, listView.getHeight()));
            animatorSet.addListener(new ViewAnimatorListener(contentView));
            animatorSet.setDuration(300);
        }
        return animatorSet;
    }

    /**
     * @exclude
     */
    @Override
    @NonNull
    public Animator createShowAnimator(@NonNull View contentView) {
        AnimatorSet animatorSet = new AnimatorSet();
        {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(contentView, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(contentView, "translationY", listView.getHeight(), 0));
            animatorSet.addListener(new ViewAnimatorListener(contentView));
            animatorSet.setDuration(300);
        }
        return animatorSet;
    }

    /**
     * @exclude
     */
    @Override
    public void onAttached(Context context, @NonNull View contentView) {
        super.onAttached(context, contentView);

        listView = contentView.findViewById(R.id.list_tools);
        colorPicker = contentView.findViewById(R.id.color_picker);

        // Init animation
        if (colorPicker != null) {
            // Starts the picker pushed down by its height and gone, so that toggleColorPicker
            // slides it up from there.
            colorPicker.setTranslationY(colorPicker.getHeight());
            colorPicker.setVisibility(View.GONE);
            colorPicker.setListener(this);
        }

        if (listView != null) {
            listAdapter = new ItemAdapter();

            listAdapter.setDataSource(getColorList());
            listAdapter.setItemClickListener(this);
            listView.setAdapter(listAdapter);
            setSelection();
        }
    }

    /**
     * @exclude
     */
    @Override
    public int onBeforeDetach(@NonNull View contentView, boolean cancel) {
        // Stops sampling when the panel is left, so pipette colors no longer reach setColor.
        colorPipetteState.setActive(false);
        return super.onBeforeDetach(contentView, cancel);
    }

    /**
     * @exclude
     */
    @Override
    public void onDetached() {
    }

    @SourceAnnotation("ColorPipetteState.COLOR")
    @MainThread
    public void setPipetteColor() {
        // Pipette color events are applied only while sampling is active, using the smoothed
        // color.
        if (colorPipetteState.active) {
            setColor(colorPipetteState.getSmoothColor());
        }
    }

    /**
     * @param item the clicked item
     * @exclude
     */
    @Override
    public void onItemClick(@NonNull ColorItem item) {
        // A repeat click on the current item opens or closes the picker, and the color below is
        // still applied again.
        if (item.equals(currentColorConfig)) {
            toggleColorPicker();
        }

        currentColorConfig = item;

        int color = currentColorConfig.getColorAsset().getColor();
        setColor(color);
        colorPicker.setSelectedColor(color);
        listView.scrollItemToVisibleAreaSilently(item);

        // toggleColorPicker has already run, so colorPickerIsVisible holds the new state: a
        // pipette item starts sampling only when the picker ends up hidden, first moving the probe
        // to the item's stored position if it has one.
        if (currentColorConfig instanceof ColorPipetteItem && !colorPickerIsVisible) {
            ColorPipetteItem pipetteColorConfig = (ColorPipetteItem) item;
            if (pipetteColorConfig.hasPosition()) {
                colorPipetteState.setPosition(pipetteColorConfig.getPositionX(), pipetteColorConfig.getPositionY());
                colorPipetteState.requestSample();
            }
            colorPipetteState.setActive(true);
        } else {
            // Any non-pipette item, or a pipette item while the picker is open, stops sampling.
            colorPipetteState.setActive(false);
        }
    }

    /**
     * @exclude
     */
    @Override
    public void onColorPickerSelection(int color) {
        setColor(color);
    }

    /**
     * Highlights the first list item whose color int equals getColor() exactly, skipping pipette
     * items. For example, a stored 0xFFFF0000 selects an item with that exact value, while
     * 0xFFFE0000 selects none, and with no match the selection is cleared.
     */
    private void setSelection() {
        boolean selected = false;
        int color = getColor();

        for (ColorItem aColorConfigItem : getColorList()) {
            int c = aColorConfigItem.getColorAsset().getColor();
            if (c == color && !(aColorConfigItem instanceof ColorPipetteItem)) {
                selected = true;
                listAdapter.setSelection(aColorConfigItem);
                listView.scrollItemToVisibleAreaSilently(aColorConfigItem);
                break;
            }
        }

        if (!selected) {
            listAdapter.setSelection(null);
        }
    }

    private void toggleColorPicker() {
        colorPickerIsVisible = !colorPickerIsVisible;
        AnimatorSet animation = new AnimatorSet();
        // Opening the picker suspends pipette sampling, so setPipetteColor cannot override the
        // colors chosen in the picker.
        if (colorPickerIsVisible) {
            if (currentColorConfig instanceof ColorPipetteItem) {
                colorPipetteState.setActive(false);
            }
            animation.playTogether(
                    ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(), 0)
            );
        } else {
            // Closing the picker resumes sampling when the current item is the pipette.
            if (currentColorConfig instanceof ColorPipetteItem) {
                colorPipetteState.setActive(true);
            }

            animation.playTogether(
                    ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(), colorPicker.getHeight())
            );
            // The picker is hidden only after it has slid fully down.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    colorPicker.setVisibility(View.GONE);
                }
            });
        }

        // Made visible in both cases so that the slide-up can be seen; the close path hides it
        // again when the animation ends.
        colorPicker.setVisibility(View.VISIBLE);
        animation.setDuration(300);
        animation.start();
    }
}
