/*
 * Adds twelve animated sticker entries to the ImageStickerAsset map of the holder's AssetConfig.
 * The emoticon and shape loaders ask for that same map type. Each entry pairs a string id with the
 * drawable resource field of the same spelling and uses OptionMode.NO_OPTIONS. The single method
 * does all the work in one pass and keeps no state of its own.
 */
package app.assets;

import app.stickers2.AnimatedStickerResources;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several animated sticker assets
 */
public final class AnimatedStickerConfigLoader {

    /**
     * A null holder throws NullPointerException on the first line. Nothing stops a second call, so
     * calling this twice adds twelve more newly built asset objects. How a repeated id is treated
     * is left to ConfigMap.add.
     */
    public static void registerAnimatedStickers(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(ImageStickerAsset.class);

    // The id literal and the resource field are written out separately, so renaming a drawable
    // means editing both. A missing field fails at compile time, but a mistyped id string compiles
    // and still registers.
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_camera",
        AnimatedStickerResources.drawable.imgly_sticker_animated_camera,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_clouds",
        AnimatedStickerResources.drawable.imgly_sticker_animated_clouds,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_coffee",
        AnimatedStickerResources.drawable.imgly_sticker_animated_coffee,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_fire",
        AnimatedStickerResources.drawable.imgly_sticker_animated_fire,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_flower",
        AnimatedStickerResources.drawable.imgly_sticker_animated_flower,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // Every animated entry uses NO_OPTIONS, unlike the shape stickers, which are all registered
    // with COLORIZED_STICKER.
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_gift",
        AnimatedStickerResources.drawable.imgly_sticker_animated_gift,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_heart",
        AnimatedStickerResources.drawable.imgly_sticker_animated_heart,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_movie_clap",
        AnimatedStickerResources.drawable.imgly_sticker_animated_movie_clap,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_rainbow",
        AnimatedStickerResources.drawable.imgly_sticker_animated_rainbow,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_stars",
        AnimatedStickerResources.drawable.imgly_sticker_animated_stars,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_sun",
        AnimatedStickerResources.drawable.imgly_sticker_animated_sun,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // This is the twelfth and last entry. A new animated sticker follows the same three-argument
    // form after it.
    config.add(new ImageStickerAsset(
        "imgly_sticker_animated_thumbs_up",
        AnimatedStickerResources.drawable.imgly_sticker_animated_thumbs_up,
        ImageStickerAsset.OptionMode.NO_OPTIONS));

  }

}
