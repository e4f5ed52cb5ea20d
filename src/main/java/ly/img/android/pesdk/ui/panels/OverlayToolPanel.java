/*
 * Edits the image overlay through a list of overlay assets, a list of blend modes and an intensity
 * slider, all reading and writing the shared OverlaySettings. onAttached marks the settings
 * active, builds both adapters from the AssetConfig and syncs the views through refresh;
 * onBeforeDetach marks them inactive again. Clicking an overlay resets its blend mode and
 * intensity to that overlay's defaults, and blend mode clicks go through the inner
 * BlendModeListener. Dragging the slider updates the intensity live, and only releasing it saves
 * local state. Only OverlaySettings belongs to this tool's history.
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

import app.editor.types.BlendMode;
import layout.ViewAnimatorListener;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Lets the user choose an overlay from the {@link OverlayAsset}s of the {@link AssetConfig}, its
 * blend mode from the registered {@link BlendModeAsset}s and its intensity. Choosing an overlay
 * takes its default blend mode and intensity. Everything is stored in {@link OverlaySettings}.
 */
public class OverlayToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<OverlayItem>,
    SeekSlider.SeekSliderListener {

  public static final String TOOL_ID = "imgly_tool_overlay";

  /**
   * The slider covers 0 to 1 in this many steps.
   */
  public static final int SEEK_STEPS = 100;

  public final OverlaySettings overlaySettings;
  public final AssetConfig assetConfig;

  public HorizontalListView listView;
  /**
   * The layout may lack the blend mode list and the slider, so every use of these two views is
   * null-checked.
   */
  @Nullable
  public HorizontalListView blendModeList;
  @Nullable
  public SeekSlider seekSlider;
  /**
   * Null until onAttached, which is why refresh returns early while it is unset.
   */
  public ItemAdapter adapter;
  public ItemAdapter blendModeAdapter;

  @Keep
  public OverlayToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    overlaySettings = stateHandler.getStateModel(OverlaySettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.imgly_panel_tool_overlay;
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);
    // Set before the lists are built and cleared in onBeforeDetach, so the overlay is active for
    // as long as this panel is attached.
    overlaySettings.setActive(true);

    listView = panel.findViewById(R.id.listView);
    blendModeList = panel.findViewById(R.id.quickOptionList);
    seekSlider = panel.findViewById(R.id.seekSlider);

    adapter = new ItemAdapter();
    ArrayList<OverlayItem> overlays = createOverlayList();
    adapter.setDataSource(overlays);
    adapter.setItemClickListener(this);
    listView.setAdapter(adapter);

    blendModeAdapter = new ItemAdapter();
    blendModeAdapter.setDataSource(createBlendModeList());
    // Blend mode clicks get their own listener because this panel's onItemClick handles
    // OverlayItems.
    blendModeAdapter.setItemClickListener(new BlendModeListener());
    if (blendModeList != null) {
      blendModeList.setAdapter(blendModeAdapter);
    }

    if (seekSlider != null) {
      // Intensity runs from 0 to 1, and 100 steps put values 0.01 apart; 37 steps, for example, is
      // 0.37.
      seekSlider.setRange(0, 1);
      seekSlider.setSteps(SEEK_STEPS);
      seekSlider.setOnSeekBarChangeListener(this);
    }
    // Syncs the new views with settings that may already hold an overlay.
    refresh();
  }

  /**
   * Shows the overlay, blend mode and intensity of the settings; the blend modes and the slider
   * show only while an overlay is set.
   */
  @Override
  public void refresh() {
    if (adapter == null) {
      return;
    }
    OverlayAsset current = overlaySettings.getOverlayAsset();
    for (Object item : adapter.getDataSource()) {
      // Items are matched to the current asset by id, not by reference. If no id matches, the
      // overlay selection is left as it was.
      if (((OverlayItem) item).getId().equals(current.getId())) {
        adapter.setSelection((OverlayItem) item);
      }
    }
    // Clearing first means that a blend mode with no registered asset leaves nothing selected,
    // rather than a stale item.
    blendModeAdapter.setSelection(null);
    for (Object item : blendModeAdapter.getDataSource()) {
      // Option ids are blend mode ordinals, so the ordinal of the current mode is compared.
      if (((OptionItem) item).getId() == overlaySettings.getBlendMode().ordinal()) {
        blendModeAdapter.setSelection((OptionItem) item);
      }
    }
    // This compares references with OverlayAsset.DEFAULT. Hiding uses alpha 0, so both views keep
    // their space in the layout.
    boolean visible = current != OverlayAsset.DEFAULT;
    if (seekSlider != null) {
      seekSlider.setValue(overlaySettings.getIntensity());
      seekSlider.setAlpha(visible ? 1 : 0);
    }
    if (blendModeList != null) {
      blendModeList.setAlpha(visible ? 1 : 0);
    }
  }

  /**
   * An item for each registered overlay, in the order of the asset config.
   */
  public ArrayList<OverlayItem> createOverlayList() {
    ArrayList<OverlayItem> items = new ArrayList<>();
    // Items follow the order of the asset map and carry only the asset id and image, with no name.
    for (OverlayAsset overlay : assetConfig.getAssetMap(OverlayAsset.class)) {
      items.add(new OverlayItem(overlay.getId(), null, overlay.getImageSource()));
    }
    return items;
  }

  /**
   * An item for each registered blend mode; its id is the mode's ordinal.
   */
  public ArrayList<OptionItem> createBlendModeList() {
    ArrayList<OptionItem> items = new ArrayList<>();
    for (BlendModeAsset asset : assetConfig.getAssetMap(BlendModeAsset.class)) {
      BlendMode mode = asset.getMode();
      // Using the ordinal as the id lets refresh and BlendModeListener map an item back; for
      // example, id 2 becomes BlendMode.values()[2].
      items.add(new OptionItem(mode.ordinal(), mode.getName()));
    }
    return items;
  }

  @Override
  public void onItemClick(@NonNull OverlayItem item) {
    // The item holds only an id, so the asset is looked up in the current map. A click whose id
    // has no asset does nothing.
    OverlayAsset overlay = item.getAsset(assetConfig.getAssetMap(OverlayAsset.class));
    if (overlay != null) {
      overlaySettings.setOverlayAsset(overlay);
      // Taking the overlay's defaults overwrites any blend mode or intensity chosen for the
      // previous overlay.
      overlaySettings.setBlendMode(overlay.getDefaultBlendMode());
      overlaySettings.setIntensity(overlay.getDefaultIntensity());
      // Local state is saved only after all three settings are set. refresh then selects the new
      // overlay and mode and shows the blend list and slider unless the overlay is DEFAULT.
      saveLocalState();
      refresh();
    }
  }

  @Override
  public void onValueChanging(SeekSlider slider, float value) {
    // Called repeatedly while dragging, so the settings follow the slider live; saving waits for
    // onValueCommitted.
    overlaySettings.setIntensity(value);
  }

  @Override
  public void onValueCommitted(SeekSlider slider, float value) {
    saveLocalState();
  }

  public class BlendModeListener implements ItemAdapter.ItemClickListener<OptionItem> {
    @Override
    public void onItemClick(OptionItem item) {
      // The inverse of the ordinal id given in createBlendModeList. Unlike an overlay click, this
      // calls no refresh.
      overlaySettings.setBlendMode(BlendMode.values()[item.getId()]);
      saveLocalState();
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View panel, boolean discardChanges) {
    // Cleared before the superclass handles the detach, whether or not changes are discarded.
    overlaySettings.setActive(false);
    return super.onBeforeDetach(panel, discardChanges);
  }

  @Override
  public void onDetached() {
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{OverlaySettings.class};
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 0, 1),
        ObjectAnimator.ofFloat(panel, "translationY", panel.getHeight(), 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    // No animation when this panel is already the current tool.
    animatorSet.setDuration(
        TOOL_ID.equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // The exact reverse of the show animation, always for the full ANIMATION_DURATION.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
        ObjectAnimator.ofFloat(panel, "translationY", 0, panel.getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
