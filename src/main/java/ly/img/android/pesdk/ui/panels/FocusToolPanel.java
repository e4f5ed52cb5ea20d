/*
 * Lets the user choose a focus mode from the option list in UiConfigFocus and set its intensity
 * with a slider, both written into the shared FocusSettings. onAttached marks FocusSettings
 * active, sets up the slider and list, and preselects the option matching the current mode;
 * onBeforeDetach marks it inactive and onDetached removes the slider listener. Clicking an option
 * stores its mode and shows the slider for every mode except NO_FOCUS, and each slider move writes
 * the intensity and calls flushLayerList. Both animators read the list's height, so they depend on
 * onAttached having run.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import layout.ViewAnimatorListener;
import resources.R;

import focus.FocusStrings;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Tool panel to choose the focus mode and its intensity.
 */
public class FocusToolPanel extends AbstractToolPanel implements SeekSlider.SeekSliderListener, ItemAdapter.ItemClickListener<FocusOption> {

  /**
   * This is the unique string, by witch the panel can be referred to in the {@link ly.img.android.pesdk.ui.model.state.UiStateMenu}
   */
  public static final String TOOL_NAME = "imgly_tool_focus";


  /**
   * The slider covers 0 to 1 in SEEK_STEPS steps, set in onAttached.
   */
  public static final float MIN_VALUE = 0f;
  public static final float MAX_VALUE = 1f;
  public static final int SEEK_STEPS = 200;

  public static final int OPTION_INDEX_0 = 0;
  public static final int OPTION_INDEX_1 = 1;
  public static final int OPTION_INDEX_2 = 2;
  public static final int OPTION_INDEX_3 = 3;
  public static final int OPTION_INDEX_4 = 4;

  public static final int LAYOUT_RESOURCE = FocusStrings.Layout.layoutResource;

  /**
   * setSliderVisible and onAttached use it without a null check, so the layout must provide it.
   */
  public SeekSlider seekSlider;
  public HorizontalListView listView;
  public FocusSettings focusSettings;
  /**
   * Supplies the focus options shown in the list.
   */
  public UiConfigFocus focusConfig;

  /**
   * Create the Focus Tool panel
   *
   * @param stateHandler the state handler to read the settings from
   */
  @Keep
  public FocusToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    this.focusSettings = stateHandler.getStateModel(FocusSettings.class);
    this.focusConfig = stateHandler.getStateModel(UiConfigFocus.class);
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();

    // The panel slides down by the list's height while fading out, over 300 ms.
    Animator translationAni = ObjectAnimator.ofFloat(panel, "translationY", 0, listView.getHeight());
    Animator alphaAni = ObjectAnimator.ofFloat(panel, "alpha", 1, 0);
    animatorSet.playTogether(alphaAni, translationAni);
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    Animator translationAni = ObjectAnimator.ofFloat(panel, "translationY", listView.getHeight(),  0);
    Animator alphaAni = ObjectAnimator.ofFloat(panel, "alpha", 0, 1);
    animatorSet.playTogether(alphaAni, translationAni);
    animatorSet.addListener(new ViewAnimatorListener(panel));
    // Zero duration when UiStateMenu already reports this tool as current; otherwise 300 ms.
    animatorSet.setDuration(
        TOOL_NAME.equals(
            getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300);
    return animatorSet;
  }

  /**
   * In the {@link #seekSlider} you can change the strength of the focus mode.
   *
   * @param slider the slider in witch the value changed
   * @param value  the new value
   */
  @Override
  public void onValueChanging(SeekSlider slider, float value) {
    focusSettings.setIntensity(value);
    // Called after every intensity change so the settings' layer list is flushed for each
    // intermediate value.
    focusSettings.flushLayerList();
  }

  @Override
  public void onValueCommitted(SeekSlider slider, float value) {
  }

  @Override
  public void onItemClick(@NonNull FocusOption entity) {
    focusSettings.setFocusMode(entity.getFocusMode());
    // Visibility is read back from the settings after the mode is stored, so NO_FOCUS hides the
    // slider.
    setSliderVisible(focusSettings.getFocusMode() != FocusSettings.MODE.NO_FOCUS, false);
  }

  /**
   * Unlike the filter panel, this sets an explicit 300 ms duration and has no null check on the
   * slider.
   */
  public void setSliderVisible(boolean visible, boolean animated) {
    AnimatorSet aniSet = new AnimatorSet();

    aniSet.playTogether(
        ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1 : 0),
        ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), visible ? 0 : seekSlider.getHeight())
    );

    if (visible) {
      int[] location = new int[2];
      seekSlider.getLocationOnScreen(location);
      // The current translation is removed to get the resting top edge, for example screen y 900
      // with translation 60 reports 840; -1 is reported when hidden.
      updateStageOverlapping((int) (location[1] - seekSlider.getTranslationY()));
    } else {
      updateStageOverlapping(-1);
    }

    aniSet.addListener(new ViewAnimatorListener(seekSlider));
    if (animated) {
      aniSet.setStartDelay(300);
    }
    aniSet.setDuration(300);
    aniSet.start();
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);

    // Active only while attached; onBeforeDetach sets it back to false.
    focusSettings.setActive(true);

    seekSlider = panel.findViewById(FocusStrings.Id.seekSlider);

    // With no focus mode the slider starts invisible, so it does not flash before setSliderVisible
    // hides it.
    if (focusSettings.getFocusMode() == FocusSettings.MODE.NO_FOCUS) {
      seekSlider.setAlpha(0);
      // Hide the slider below its own height once it has been laid out.
      seekSlider.post(new Runnable() {
        @Override
        public void run() {
          seekSlider.setTranslationY(seekSlider.getHeight());
        }
      });
    }

    seekSlider.setMin(MIN_VALUE);
    seekSlider.setMax(MAX_VALUE);
    seekSlider.setSteps(SEEK_STEPS);
    seekSlider.setValue(focusSettings.getIntensity());
    seekSlider.setOnSeekBarChangeListener(this);

    listView = panel.findViewById(R.id.listView);
    ItemAdapter adapter = new ItemAdapter();

    ArrayList<FocusOption> options = getFocusOptions();

    FocusOption current = null;
    // The loop keeps the last option whose mode matches; if none matches, current stays null and
    // no option is selected.
    for (FocusOption o : options) {
      if (o.getFocusMode() == focusSettings.getFocusMode()) {
        current = o;
      }
    }

    adapter.setDataSource(options);
    adapter.setItemClickListener(this);
    adapter.setSelection(current);

    listView.setAdapter(adapter);

    // Passing true delays the slider animation by 300 ms.
    setSliderVisible(FocusSettings.MODE.NO_FOCUS != focusSettings.getFocusMode(), true);
  }

  @Override
  public int onBeforeDetach(@NonNull View panel, boolean detach) {
    // Deactivated before the superclass handles the detach.
    focusSettings.setActive(false);
    return super.onBeforeDetach(panel, detach);
  }

  @Override
  public void onDetached() {
    if (seekSlider != null) {
      // Removing the listener stops a detached slider from writing intensity into the settings.
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{FocusSettings.class};
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  public ArrayList<FocusOption> getFocusOptions() {
    // The same list from UiConfigFocus is handed to the adapter and searched for the current mode
    // in onAttached.
    return focusConfig.getOptionList();
  }

}
