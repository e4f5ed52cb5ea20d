/*
 * Shows the frames that fit the current crop aspect and applies the tapped one to FrameSettings as
 * a history step. onAttached builds the adapter and fills it at once through onAspectChanged,
 * which runs again on every aspect event. Each item is resolved to its FrameAsset through the
 * AssetConfig map before it is shown or applied.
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

import java.util.ArrayList;
import java.util.List;

import events.SourceAnnotation;
import layout.ViewAnimatorListener;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Lists the frames that fit the crop aspect and sets the chosen one in {@link FrameSettings}. The
 * frames are those of {@link UiConfigFrame#getFrameList()}, or, while that is empty, one for each
 * {@link FrameAsset} of the {@link AssetConfig}.
 */
public class FrameToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<FrameItem> {

  public static final String TOOL_ID = "imgly_tool_frame_replacement";

  public final FrameSettings frameSettings;
  public final AssetConfig assetConfig;
  public final UiConfigFrame uiConfig;

  public HorizontalListView listView;
  public ItemAdapter adapter;

  @Keep
  public FrameToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = stateHandler.getStateModel(FrameSettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.imgly_panel_tool_frame_replacement;
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);
    listView = panel.findViewById(R.id.listView);
    adapter = new ItemAdapter();
    adapter.setItemClickListener(this);
    listView.setAdapter(adapter);
    // Fills the list at attach from the current transform settings without waiting for an aspect
    // event.
    onAspectChanged(getStateHandler().getStateModel(TransformSettings.class));
  }

  /**
   * The frames of the config, or one item for each registered frame asset.
   */
  public List<FrameItem> createFrameList() {
    // A non-empty config list is returned as it is. Only an empty one is replaced by a fresh list
    // with one item per registered frame asset, each built from the asset id alone.
    List<FrameItem> frames = uiConfig.getFrameList();
    if (frames.isEmpty()) {
      frames = new ArrayList<>();
      for (FrameAsset asset : assetConfig.getAssetMap(FrameAsset.class)) {
        frames.add(new FrameItem(asset.getId(), (String) null, null));
      }
    }
    return frames;
  }

  /**
   * Lists the frames that fit the crop aspect (no frame always fits) and selects the current one.
   */
  @SourceAnnotation("TransformSettings.ASPECT")
  @MainThread
  public void onAspectChanged(TransformSettings transformSettings) {
    // Events before onAttached find no adapter and are dropped; onAttached calls this itself once
    // the adapter exists.
    if (adapter == null) {
      return;
    }
    CropAspectAsset aspect = transformSettings.getAspectConfig();
    ArrayList<FrameItem> fitting = new ArrayList<>();
    FrameItem selected = null;
    for (FrameItem item : createFrameList()) {
      FrameAsset asset = item.getAsset(assetConfig.getAssetMap(FrameAsset.class));
      // Drops items whose asset is not in the map. The none frame is kept for any aspect, and
      // other frames only when matchesRatio accepts the aspect. A frame that matches only 1:1
      // disappears after a switch to 16:9.
      if (asset != null && (asset.isNone() || asset.matchesRatio(aspect))) {
        fitting.add(item);
        // The current frame is selected only if it passed the filter; otherwise setSelection gets
        // null and nothing is selected.
        if (asset.equals(frameSettings.getFrameConfig())) {
          selected = item;
        }
      }
    }
    adapter.setDataSource(fitting);
    adapter.setSelection(selected);
  }

  @Override
  public void onItemClick(@NonNull FrameItem item) {
    // An item whose asset cannot be resolved is ignored; otherwise the frame is set and saved as
    // one history step.
    FrameAsset asset = item.getAsset(assetConfig.getAssetMap(FrameAsset.class));
    if (asset != null) {
      frameSettings.setFrameConfig(asset);
      saveLocalState();
    }
  }

  @Override
  public void onDetached() {
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    // Only the frame itself is part of this panel's history.
    return new Class[]{FrameSettings.class};
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades in while rising from one panel height below.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 0, 1),
        ObjectAnimator.ofFloat(panel, "translationY", panel.getHeight(), 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades out while sinking by the panel's height.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
        ObjectAnimator.ofFloat(panel, "translationY", 0, panel.getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
