/*
 * Lets the user pick a filter from the item list in UiConfigFilter and tune its intensity with a
 * slider, writing both into the shared FilterSettings state. onAttached must run before the
 * animators or the click handler, because it looks up listView and seekSlider and wires the
 * ItemAdapter whose clicks come back to onItemClick. A click resolves the item to a FilterAsset
 * through the AssetConfig map, moves the slider to that asset's alpha and intensity, stores the
 * asset, and shows the slider only for color-mapped filters. Slider drags reach FilterSettings
 * through onValueChanging.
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

import layout.ViewAnimatorListener;
import resources.R;

import filter.FilterStrings;

import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * A Tool Panel to select a {@link FilterAsset} form the {@link DataSourceIdItemList} of {@link AbstractIdItem} that
 * is saved in the {@link ly.img.android.pesdk.ui.model.state.UiConfigFilter} state.
 *
 * @see ly.img.android.pesdk.ui.model.state.UiConfigFilter
 * @see ly.img.android.pesdk.backend.model.state.AssetConfig
 */
public class FilterToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<AbstractIdItem>,
    SeekSlider.SeekSliderListener {
  /**
   * This is the unique string, by witch the panel can be referred to in the {@link UiStateMenu}
   */
  public static final String TOOL_NAME = "imgly_tool_filter";

  /**
   * Passed to setSteps in onAttached, on the 0 to 1 range set just before it.
   */
  public static final int SEEK_STEPS = 255;
  public static final int LAYOUT_RESOURCE = FilterStrings.Layout.layoutResource;
  /**
   * Holds the asset map that onItemClick uses to turn a clicked item into a FilterAsset.
   */
  public AssetConfig assetConfig;

  public ItemAdapter adapter;
  /**
   * Shared state holding the selected filter asset and its intensity; it is also the only settings
   * class reported to history.
   */
  public FilterSettings filterSettings;
  /**
   * May be null if the layout has no slider, so every use in this class checks it first.
   */
  @Nullable public SeekSlider seekSlider;
  /**
   * Assigned in onAttached; both animators read its height, so they need the panel attached first.
   */
  public HorizontalListView listView;

  /**
   * The Constructor of the {@link FilterToolPanel}
   */
  @Keep
  public FilterToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    filterSettings = stateHandler.getStateModel(FilterSettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View panel) {
    AnimatorSet a = new AnimatorSet();
    // The panel slides down by the list's height while fading out, over 300 ms.
    Animator translationAni = ObjectAnimator.ofFloat(panel, "translationY", 0, listView.getHeight());
    Animator alphaAni = ObjectAnimator.ofFloat(panel, "alpha", 1, 0);
    a.playTogether(alphaAni, translationAni);
    a.addListener(new ViewAnimatorListener(panel));
    a.setDuration(300);
    return a;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet a = new AnimatorSet();

    Animator translationAni = ObjectAnimator.ofFloat(panel, "translationY", listView.getHeight(), 0);
    Animator alphaAni = ObjectAnimator.ofFloat(panel, "alpha", 0, 1);
    a.playTogether(alphaAni, translationAni);
    a.addListener(new ViewAnimatorListener(panel));
    // Zero duration when UiStateMenu already reports this tool as current, so the panel appears at
    // once; otherwise it takes 300 ms like the exit.
    a.setDuration(
        TOOL_NAME.equals(
            getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300);
    return a;
  }

  @Override
  public void onItemClick(@Nullable AbstractIdItem item) {
    // A null item or any item that is not a FilterItem fails this check and the click is ignored.
    if (item instanceof FilterItem) {
      FilterAsset filterAsset = item.getAsset(assetConfig.getAssetMap(FilterAsset.class));

      // A null asset means the item has no match in the asset map, and no state changes.
      if (filterAsset != null) {
        // Read before setFilterAsset below replaces it, so the new alpha can be compared with the
        // old one.
        FilterAsset oldFilterAsset = filterSettings.getFilterAsset();
        float newAlpha = filterAsset.getAlpha();
        if (seekSlider != null) {
          seekSlider.setSnapValue(newAlpha);
          // Only a changed alpha rewrites the intensity and animates the slider; for example,
          // going from alpha 0.8 to 1.0 sets intensity to 1.0 and animates the slider value to
          // 1.0, while an equal alpha just moves the neutral start point without animation.
          if (newAlpha != oldFilterAsset.getAlpha()) {
            seekSlider.setSnapValue(newAlpha);
            filterSettings.setIntensity(newAlpha);
            animateSliderTo(newAlpha, filterAsset.getIntensity());
          } else {
            seekSlider.setNeutralStartPoint(filterAsset.getIntensity());
          }
        }

        // Stored even when there is no slider.
        filterSettings.setFilterAsset(filterAsset);

        listView.scrollItemToVisibleAreaSilently(item);
        // Passing false skips the start delay, so the slider reacts at once to the click.
        setSliderVisible(filterAsset.isColorMapped(), false);
      }
    }
  }

  /**
   * In the Panel there is a {@link SeekSlider} that controls the filter intensity of the selected {@link FilterAsset}.
   *
   * @param slider {@link SeekSlider} that changed its value. (Same as {@link #seekSlider} in this case)
   * @param value  the New value of the Slider
   */
  @Override
  public void onValueChanging(SeekSlider slider, float value) {
    // Each intermediate value is written straight to the settings; onValueCommitted does nothing
    // further.
    filterSettings.setIntensity(value);
  }

  /**
   * Animates the slider's neutralStartPoint and value properties together, each from its current
   * value, so a running move continues from where it is.
   */
  public final void animateSliderTo(float alpha, float intensity) {
    if (seekSlider != null) {
      AnimatorSet a = new AnimatorSet();
      Animator aniIntensity = ObjectAnimator.ofFloat(seekSlider, "neutralStartPoint",
          seekSlider.getNeutralStartPoint(), intensity);
      Animator alphaAni = ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), alpha);
      a.playTogether(aniIntensity, alphaAni);
      a.start();
    }
  }

  /**
   * Fades and slides the intensity slider in or out; when animated is set the animation starts delayed.
   */
  public void setSliderVisible(boolean visible, boolean animated) {
    if (seekSlider != null) {
      AnimatorSet aniSet = new AnimatorSet();

      aniSet.playTogether(
          ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1 : 0),
          ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(),
              visible ? 0 : seekSlider.getHeight()));

      if (visible) {
        int[] location = new int[2];
        seekSlider.getLocationOnScreen(location);
        // Subtracting the current translation gives the slider's resting top edge; for example,
        // screen y 1500 with translation 120 reports 1380, and -1 is reported when hidden.
        updateStageOverlapping((int) (location[1] - seekSlider.getTranslationY()));
      } else {
        updateStageOverlapping(-1);
      }

      aniSet.addListener(new ViewAnimatorListener(seekSlider));
      if (animated) {
        aniSet.setStartDelay(300);
      }
      aniSet.start();
    }
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);
    seekSlider = panel.findViewById(FilterStrings.Id.seekSlider);
    listView = panel.findViewById(R.id.listView);

    UiConfigFilter uiConfigFilter = getStateHandler().getStateModel(UiConfigFilter.class);
    DataSourceIdItemList<AbstractIdItem> filterList = uiConfigFilter.getDataSource();

    adapter = new ItemAdapter();
    adapter.setDataSource(filterList);
    adapter.setItemClickListener(this);

    // The selection is found by the current filter asset's id, so the list opens on the active
    // filter.
    AbstractIdItem currentItem = filterList.findById(filterSettings.getFilterAsset().getId(), true);
    adapter.setSelection(currentItem);

    listView.setAdapter(adapter);
    adapter.setSelection(currentItem);
    listView.scrollToEntity(currentItem, 0);

    if (seekSlider != null) {
      seekSlider.setRange(0, 1);
      seekSlider.setSteps(SEEK_STEPS);
      seekSlider.setValue(filterSettings.getIntensity());
      seekSlider.setOnSeekBarChangeListener(this);
      // Starting one height below its resting place lets setSliderVisible slide it up into view.
      seekSlider.setTranslationY(seekSlider.getHeight());
      // Passing true delays the slider animation by 300 ms.
      setSliderVisible(filterSettings.getFilterAsset().isColorMapped(), true);
    }
  }

  @Override
  public void onDetached() {
  }

  @Override
  public void onValueCommitted(SeekSlider slider, float value) {
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{FilterSettings.class};
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }
}
