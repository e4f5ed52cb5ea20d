/*
 * Drives crop aspect, straighten angle, flip and rotation editing, with TransformSettings as the
 * state both directions share. onAttached activates the settings and wires a ±45 slider, an aspect
 * list and two icon buttons. Slider moves, list clicks and button clicks write into
 * TransformSettings through onValueChanged, onItemClick and onClick. In the other direction,
 * applyAspect and updateHorizontalFlip copy the settings back into the list selection and the
 * slider when their annotated events fire.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import multiid.IDsIdItem;

import events.SourceAnnotation;

import layout.ViewAnimatorListener;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import app.resources.ResourceIds;

import transformui.R;

/**
 * Panel for crop/flip/rotation UI
 */
public class TransformToolPanel extends AbstractToolPanel implements
    ly.img.android.pesdk.ui.adapter.ItemAdapter.ItemClickListener<AbstractIdItem>, AdjustSlider.ChangeListener, View.OnClickListener {

  public static final String TOOL_ID = "imgly_tool_transform";
  /**
   * Slider bounds for the straighten angle, applied in onAttached.
   */
  public static final float MAX_ROTATION = 45f;
  public static final float MIN_ROTATION = -45f;
  public static final int LAYOUT_RESOURCE = R.Layouts.TOOL_TRANS;
  /**
   * Created in onAttached only when the aspect list view exists; applyAspect uses it directly.
   */
  public ly.img.android.pesdk.ui.adapter.ItemAdapter aspectAdapter;
  /**
   * fast access to trans settings state
   */
  public TransformSettings transformSettings;
  public AssetConfig assetConfig;
  public UiConfigAspect uiConfigAspect;
  public HorizontalListView aspectList;
  public AdjustSlider angleSlider;
  public ImageSourceView firstSourceView;
  public ImageSourceView secondSourceView;

  /**
   * @param stateHandler Handler to get all states.
   */
  @Keep
  public TransformToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfigAspect = stateHandler.getStateModel(UiConfigAspect.class);
    transformSettings = stateHandler.getStateModel(TransformSettings.class);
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
        ObjectAnimator.ofFloat(view, "alpha", 0, 1),
        ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0)
    );

    set.addListener(new ViewAnimatorListener(view));
    // Zero duration when UiStateMenu's current tool id already equals this tool's id, so the panel appears
    // without animation.
    long duration = TOOL_ID.equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300;
    set.setDuration(duration);

    return set;
  }

  /**
   * Selects the current aspect in the aspect list.
   * Called on "TransformSettings.ASPECT".
   */
  @SourceAnnotation("TransformSettings.ASPECT")
  @MainThread
  public void applyAspect() {
    // The list item is looked up by the current aspect config's id and selected in the adapter;
    // the scroll below goes to a fixed spot near the end of the list, not to the selected item.
    final AbstractAsset asset = transformSettings.getAspectConfig();
    CropAspectItem setItem = (CropAspectItem) uiConfigAspect.getAspectList()
        .findById(asset.getId());

    // Only IDsIdItem items get the asset id written back and are passed to notifyItemChanged.
    // setSelection receives the looked-up item either way.
    if (setItem instanceof IDsIdItem) {
      ((IDsIdItem) setItem).selectById(asset.getId());
      aspectAdapter.notifyItemChanged(setItem);
    }

    aspectAdapter.setSelection(setItem);

    // Scroll target is the item count minus 2, never below 0: 5 gives 3, and 1 gives 0.
    aspectList.scrollToPosition(Math.max(aspectAdapter.getItemCount() - 2, 0));
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);

    // Paired with setActive(false) in onBeforeDetach.
    transformSettings.setActive(true);

    angleSlider = (AdjustSlider) view.findViewById(R.id.slider_angle);
    aspectList = (HorizontalListView) view.findViewById(ResourceIds.Id.ASPECT_LIST);
    firstSourceView = (ImageSourceView) view.findViewById(R.id.source_first);
    secondSourceView = (ImageSourceView) view.findViewById(R.id.source_second);

    if(firstSourceView != null) {
      // Both icons are clickable, and onClick tells them apart by view id.
      firstSourceView.setImageSource(ImageSource.create(R.drawable.icon_source_first));
      firstSourceView.setOnClickListener(this);
    }

    if(secondSourceView != null) {
      secondSourceView.setImageSource(ImageSource.create(R.drawable.icon_source_second));
      secondSourceView.setOnClickListener(this);
    }

    if (angleSlider != null) {
      angleSlider.setMin(MIN_ROTATION);
      angleSlider.setMax(MAX_ROTATION);
      // Runs before the change listener is set, so setting the slider's starting value cannot
      // reach onValueChanged.
      updateHorizontalFlip();
      angleSlider.setChangeListener(this);
    }

    if (aspectList != null) {
      aspectAdapter = new ly.img.android.pesdk.ui.adapter.ItemAdapter();
      aspectAdapter.setDataSource(uiConfigAspect.getAspectList());
      // The initial selection is the item whose id matches the current aspect config.
      aspectAdapter.setSelection(uiConfigAspect.getAspectList().findById(transformSettings.getAspectConfig().getId()));
      aspectAdapter.setItemClickListener(this);
      aspectList.setAdapter(aspectAdapter);
    }

    if (angleSlider != null) {
      int[] locationOnScreen = new int[2];
      // The slider's top y on screen is what updateStageOverlapping receives.
      angleSlider.getLocationOnScreen(locationOnScreen);
      updateStageOverlapping(locationOnScreen[1]);
    }
  }

  /**
   * Reflect the horizontal flip on to the AdjustSlider.
   * Called on "TransformSettings.HORIZONTAL_FLIP".
   */
  @SourceAnnotation("TransformSettings.HORIZONTAL_FLIP")
  @MainThread
  public void updateHorizontalFlip() {
    // While the image is flipped horizontally the slider shows the negated value. onValueChanged
    // negates it back, so the two stay inverse.
    if (transformSettings.isHorizontalFlipped()) {
      angleSlider.setValue(-transformSettings.getStraightenAngle());
    } else {
      angleSlider.setValue(transformSettings.getStraightenAngle());
    }
  }

  @Override
  public void onDetached() {
  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean stateSaved) {
    // Deactivates the settings before the base class detaches and returns the base class's value
    // unchanged.
    transformSettings.setActive(false);
    return super.onBeforeDetach(view, stateSaved);
  }

  /**
   * Applies the clicked aspect item to the TransformSettings
   */
  @Override
  public void onItemClick(AbstractIdItem item) {
    // If getAsset returns null, only the item whose id equals "imgly_crop_reset" calls resetCrop().
    // Any other such item is ignored.
    CropAspectAsset aspect = item.getAsset(assetConfig.getAssetMap(CropAspectAsset.class));

    // An item whose asset resolves becomes the aspect config, whatever its id.
    if (aspect != null) {
      transformSettings.setAspectConfig(aspect);
    } else if ("imgly_crop_reset".equals(item.getId())) {
      transformSettings.resetCrop();
    }
  }

  /**
   * Every change is written, whether or not complete is set. Example: when flipped, a slider value
   * of -12 stores 12, which updateHorizontalFlip shows again as -12.
   */
  @Override
  public void onValueChanged(AdjustSlider slider, float value, boolean complete) {
    if (transformSettings.isHorizontalFlipped()) {
      transformSettings.setStraightenAngle(-value);
    } else {
      transformSettings.setStraightenAngle(value);
    }
  }

  /**
   * TransformSettings is the state recorded in this tool's history.
   */
  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        TransformSettings.class
    };
  }

  @Override
  public void onClick(View v) {
    // The second icon flips horizontally and the first rotates clockwise; clicks from any other
    // view id are ignored.
    if(v.getId() == R.id.source_second) {
      transformSettings.flipHorizontal();
    } else if(v.getId() == R.id.source_first) {
      transformSettings.rotateClockwise();
    }
  }
}
