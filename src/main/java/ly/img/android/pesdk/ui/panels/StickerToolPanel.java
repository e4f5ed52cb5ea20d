/*
 * Runs sticker selection with a category list above a sticker list, plus a container for category
 * fragments. onAttached fills the shared UiConfigSticker list with catalogue categories if it is
 * empty, then binds both adapters. A category click goes through openCategory, which either fills
 * the sticker list or attaches a CustomStickersFragment, found by tag, in the container. Every
 * path that yields a sticker ends in onStickerSelected: a list click, a fragment, or an image the
 * user picks. That method either swaps the sticker of the selected layer or adds a new layer to
 * LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.stickers2.StickerLibrary;
import app.view.MediaPickIntents;
import customsticker.CustomStickersFragment;
import layout.ViewAnimatorListener;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.giphy.panels.items.GiphyStickerCategoryItem;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The sticker selection: the categories of {@link UiConfigSticker#getStickerLists()} and the stickers
 * of the open one. A chosen sticker replaces the one of the selected sticker layer, or is added as a
 * new sticker layer. While the config lists no category, it gets one for each sticker catalogue.
 */
public class StickerToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<AbstractIdItem> {

  public static final String TOOL_ID = "imgly_tool_sticker_selection";

  /**
   * Each row pairs a category id with the id prefix that places a sticker in it. The names array
   * in createCatalogueCategories is indexed the same way, so both must keep the same length and
   * order.
   */
  private static final String[][] CATALOGUES = {
      {"imgly_sticker_category_shapes", "imgly_sticker_shapes_"},
      {"imgly_sticker_category_emoticons", "imgly_sticker_emoticons_"}
  };

  public final LayerListSettings layerListSettings;
  public final AssetConfig assetConfig;
  public final UiConfigSticker uiConfig;

  public HorizontalListView categoryListView;
  public HorizontalListView stickerListView;
  public View customStickerContainer;
  public ItemAdapter categoryAdapter;
  public ItemAdapter stickerAdapter;
  @Nullable
  public AbstractIdItem openCategory = null;

  @Keep
  public StickerToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigSticker.class);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.imgly_panel_tool_sticker;
  }

  @Override
  public void onAttached(Context context, @NonNull View panel) {
    super.onAttached(context, panel);
    categoryListView = panel.findViewById(R.id.categoryList);
    stickerListView = panel.findViewById(R.id.stickerList);
    customStickerContainer = panel.findViewById(R.id.customStickerContainer);

    // The list is filled only while empty. The built categories are therefore stored in the config
    // and reused on later attaches, and a config that already lists categories is left as it is.
    if (uiConfig.getStickerLists().isEmpty()) {
      uiConfig.replaceStickerLists(createCatalogueCategories());
    }
    categoryAdapter = new ItemAdapter();
    categoryAdapter.setDataSource(uiConfig.getStickerLists());
    categoryAdapter.setItemClickListener(this);
    categoryListView.setAdapter(categoryAdapter);

    stickerAdapter = new ItemAdapter();
    stickerAdapter.setItemClickListener(new ItemAdapter.ItemClickListener<ImageStickerItem>() {
      @Override
      public void onItemClick(@NonNull ImageStickerItem item) {
        // The item holds only an id, so the sticker is looked up in the asset map; an id without
        // an asset is ignored.
        ImageStickerAsset sticker = item.getAsset(assetConfig.getAssetMap(ImageStickerAsset.class));
        if (sticker != null) {
          onStickerSelected(sticker);
        }
      }
    });
    stickerListView.setAdapter(stickerAdapter);
  }

  /**
   * The entry that adds a picture of the user's own, then one category for each sticker catalogue: the
   * shape and emoticon stickers of the asset config, the animated and the smart stickers, and the Giphy
   * search.
   */
  public List<AbstractIdItem> createCatalogueCategories() {
    ArrayList<AbstractIdItem> categories = new ArrayList<>();
    // This entry always comes first. It is not a StickerCategoryItem, so onItemClick treats it as
    // an action instead of opening it.
    categories.add(new PersonalStickerAddItem("imgly_sticker_add_personal", R.string.imgly_sticker_personal_add,
        ImageSource.create(R.drawable.imgly_icon_sticker_personal_add)));
    int[] names = {R.string.sticker_category_name_shapes, R.string.sticker_category_name_emoticons};
    for (int i = 0; i < CATALOGUES.length; i++) {
      ArrayList<ImageStickerItem> items = new ArrayList<>();
      for (ImageStickerAsset sticker : assetConfig.getAssetMap(ImageStickerAsset.class)) {
        // A sticker joins catalogue i when its id starts with that row's prefix; an id starting
        // with imgly_sticker_shapes_, for example, goes to the shapes category. Stickers that
        // match no prefix are left out.
        if (sticker.getId().startsWith(CATALOGUES[i][1])) {
          items.add(new ImageStickerItem(sticker.getId(), (String) null, sticker.getImageSource()));
        }
      }
      // An empty catalogue gets no category; otherwise the first sticker's image becomes the
      // category thumbnail.
      if (!items.isEmpty()) {
        categories.add(new StickerCategoryItem(CATALOGUES[i][0], names[i], items.get(0).getThumbnailSource(), items));
      }
    }
    categories.add(StickerLibrary.animatedStickerCategory());
    categories.add(StickerLibrary.smartStickerCategory());
    categories.add(new GiphyStickerCategoryItem());
    return categories;
  }

  /**
   * Opens the clicked category, or closes it when it is open; the add entry picks an image instead.
   */
  @Override
  public void onItemClick(@NonNull AbstractIdItem category) {
    if (category instanceof PersonalStickerAddItem) {
      // The pick result arrives in a callback. A cancelled pick or a missing URI adds nothing, and
      // the sticker is added on the main thread.
      getActivity().startActivityForResultWithCallback(MediaPickIntents.createImagePickIntent(false), (resultCode, data) -> {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
          ThreadUtils.runOnMainThread(() -> addPersonalSticker(data.getData()));
        }
      });
    } else if (category.equals(openCategory)) {
      // Clicking the open category closes it. openCategory(null) hides the sticker list, and
      // showCustomStickers returns early for null, so nothing new is shown.
      openCategory(null);
      categoryAdapter.setSelection(null);
    } else {
      openCategory(category);
    }
  }

  /**
   * Shows the stickers of a {@link StickerCategoryItem}, or the view of a {@link CustomStickerCategoryItem}.
   */
  public void openCategory(@Nullable AbstractIdItem category) {
    // The previous category is hidden first, while the field still points at it; for a non-custom
    // category this call returns early.
    showCustomStickers(openCategory, false);
    openCategory = category;
    if (category instanceof StickerCategoryItem) {
      stickerAdapter.setDataSource(((StickerCategoryItem) category).getItems());
      stickerListView.setVisibility(View.VISIBLE);
    } else {
      // Any other category, including null, hides the sticker list, and showCustomStickers then
      // shows a fragment only for a custom category.
      stickerListView.setVisibility(View.GONE);
      showCustomStickers(category, true);
    }
  }

  /**
   * Shows or hides the fragment of a custom category in the panel.
   */
  public void showCustomStickers(@Nullable AbstractIdItem category, boolean show) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Returns early for anything but a custom category, or when no fragment manager is available,
    // so callers may pass null or any item.
    if (!(category instanceof CustomStickerCategoryItem) || fragmentManager == null) {
      return;
    }
    CustomStickerCategoryItem customCategory = (CustomStickerCategoryItem) category;
    // The category id is the fragment tag, so each custom category has at most one fragment, which
    // later visits find again.
    Fragment fragment = fragmentManager.findFragmentByTag(customCategory.getId());
    if (show) {
      customStickerContainer.setVisibility(View.VISIBLE);
      if (fragment == null) {
        try {
          // The fragment class is created through its no-argument constructor, and a reflection
          // failure is rethrown unchecked.
          fragment = customCategory.getFragmentClass().newInstance();
        } catch (ReflectiveOperationException e) {
          throw new RuntimeException(e);
        }
        // A new fragment is added, while a known one is attached again and keeps its state from
        // the last visit.
        fragmentManager.beginTransaction().add(R.id.customStickerContainer, fragment, customCategory.getId()).commit();
      } else {
        fragmentManager.beginTransaction().attach(fragment).commit();
      }
      ((CustomStickersFragment) fragment).setStickerSelectionListener(sticker -> {
        onStickerSelected(sticker);
        return null;
      });
    } else {
      customStickerContainer.setVisibility(View.GONE);
      if (fragment != null) {
        // Detaching rather than removing keeps the fragment in the manager for the next show.
        fragmentManager.beginTransaction().detach(fragment).commit();
      }
    }
  }

  /**
   * Makes the picked image a temporary sticker of the asset config, files it in the personal category
   * and adds it as a sticker layer.
   */
  public void addPersonalSticker(@NonNull Uri image) {
    // The id is built from the URI, so picking the same image twice gives the same id.
    ImageStickerAsset sticker = new ImageStickerAsset("imgly_sticker_personal_" + image, ImageSource.create(image));
    sticker.flagAsTemporary(null);
    assetConfig.addAsset(sticker);
    // Besides joining the asset config, the sticker is filed in the config's personal list before
    // it is placed.
    uiConfig.addPersonalSticker(new ImageStickerItem(sticker.getId(), (String) null, sticker.getImageSource()));
    onStickerSelected(sticker);
  }

  /**
   * Replaces the sticker of the selected sticker layer and goes back to its options, when the options
   * opened this panel to replace it; else adds the sticker as a new layer.
   */
  public void onStickerSelected(@NonNull ImageStickerAsset sticker) {
    UiStateMenu menu = getStateHandler().getStateModel(UiStateMenu.class);
    // The stack entry the menu finds for this panel. The replace path needs its panel to be a
    // StickerOptionToolPanel.
    UiStateMenu.ToolStackEntry openedBy = menu.findToolStackEntry(this);
    AbsLayerSettings selectedLayer = layerListSettings.getSelectedLayer();
    // All three conditions must hold. Otherwise the sticker becomes a new layer, even when an
    // image sticker layer is selected.
    if (openedBy != null && openedBy.toolPanel instanceof StickerOptionToolPanel && selectedLayer instanceof ImageStickerLayerSettings) {
      ((ImageStickerLayerSettings) selectedLayer).replaceStickerAsset(sticker);
      // Once the sticker is replaced, this panel is left.
      menu.leaveTool(false);
    } else {
      ImageStickerLayerSettings layer = getStateHandler().createLayerSettings(ImageStickerLayerSettings.class, sticker);
      // With auto-select the new layer is added and selected. Without it the layer is only added,
      // and saveEndState is called only on this branch.
      if (getStateHandler().getStateModel(CanvasSettings.class).getAutoSelectSprites()) {
        layerListSettings.addAndSelectLayer(layer);
      } else {
        layerListSettings.addLayer(layer);
        saveEndState();
      }
    }
  }

  @Override
  public void onDetached() {
    // The open custom category's fragment is detached first.
    showCustomStickers(openCategory, false);
    // A custom category keeps its search while the tool is open; the next visit starts without it.
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Every configured category is checked by tag, because detached fragments stay in the manager
    // with their search text.
    for (AbstractIdItem category : uiConfig.getStickerLists()) {
      Fragment fragment = fragmentManager == null ? null : fragmentManager.findFragmentByTag(category.getId());
      if (fragment instanceof CustomStickersFragment) {
        ((CustomStickersFragment) fragment).clearSearchText();
      }
    }
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    // Adding or replacing a sticker changes the layer list, so LayerListSettings is the history
    // this tool covers.
    return new Class[]{LayerListSettings.class};
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panel) {
    AnimatorSet animatorSet = new AnimatorSet();
    // The panel fades in while rising from one panel height below, for the full
    // ANIMATION_DURATION.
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
    // The exact reverse of the show animation.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
        ObjectAnimator.ofFloat(panel, "translationY", 0, panel.getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(panel));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
