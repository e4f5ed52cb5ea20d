/*
 * Adds twenty shape sticker entries to the ImageStickerAsset map of the holder's AssetConfig, the
 * map type also filled by the animated and emoticon loaders. Each entry pairs an id with the
 * ShapeResources drawable field of the same spelling. Every entry uses
 * OptionMode.COLORIZED_STICKER, where the other sticker loaders pass NO_OPTIONS.
 */
package app.assets;

import app.shaperes.ShapeResources;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several shape sticker assets
 */
public final class ShapeStickerConfigLoader {

  /**
   * A null holder throws NullPointerException. Each call creates twenty new asset objects and adds
   * them again, with repeated ids handled by ConfigMap.add.
   */
  public static void registerShapeStickers(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(ImageStickerAsset.class);

    // The badge numbers are added in the order written: 01, 04, 12, 06, 13 and onward. This method
    // applies no numeric sort, so placing a new badge means choosing its position among these
    // calls by hand.
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_01",
        ShapeResources.drawable.imgly_sticker_shapes_badge_01,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_04",
        ShapeResources.drawable.imgly_sticker_shapes_badge_04,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_12",
        ShapeResources.drawable.imgly_sticker_shapes_badge_12,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    // The drawable is referenced as a static field, so a missing shape resource stops compilation.
    // A mismatch between the id string and the field name is not caught.
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_06",
        ShapeResources.drawable.imgly_sticker_shapes_badge_06,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_13",
        ShapeResources.drawable.imgly_sticker_shapes_badge_13,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_36",
        ShapeResources.drawable.imgly_sticker_shapes_badge_36,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_08",
        ShapeResources.drawable.imgly_sticker_shapes_badge_08,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_11",
        ShapeResources.drawable.imgly_sticker_shapes_badge_11,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_35",
        ShapeResources.drawable.imgly_sticker_shapes_badge_35,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_28",
        ShapeResources.drawable.imgly_sticker_shapes_badge_28,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    // Fifteen badge entries run from badge_01 down to badge_19. Count check: (708 - 652) / 4 + 1 =
    // 15.
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_32",
        ShapeResources.drawable.imgly_sticker_shapes_badge_32,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_15",
        ShapeResources.drawable.imgly_sticker_shapes_badge_15,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_20",
        ShapeResources.drawable.imgly_sticker_shapes_badge_20,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_18",
        ShapeResources.drawable.imgly_sticker_shapes_badge_18,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_badge_19",
        ShapeResources.drawable.imgly_sticker_shapes_badge_19,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    // Two arrow entries follow the badges, using the same three-argument form with the colorized
    // option.
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_arrow_02",
        ShapeResources.drawable.imgly_sticker_shapes_arrow_02,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_arrow_03",
        ShapeResources.drawable.imgly_sticker_shapes_arrow_03,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    // Three spray entries close the list, added as 01, 04, 03 in that order.
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_spray_01",
        ShapeResources.drawable.imgly_sticker_shapes_spray_01,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_spray_04",
        ShapeResources.drawable.imgly_sticker_shapes_spray_04,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));
    // This is the twentieth and last entry, (728 - 652) / 4 + 1 = 20. A new shape sticker must
    // also pass COLORIZED_STICKER to match the rest of this loader.
    config.add(new ImageStickerAsset(
        "imgly_sticker_shapes_spray_03",
        ShapeResources.drawable.imgly_sticker_shapes_spray_03,
        ImageStickerAsset.OptionMode.COLORIZED_STICKER));

  }

}
