package app.assets;

import app.emoticonres.EmoticonResources;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several emoticon sticker assets
 */
public final class EmoticonStickerConfigLoader {

  /**
   * Adds 58 emoticon stickers to the ImageStickerAsset map, which the animated and shape loaders
   * also fill. The imgly_sticker_emoticons_ prefix keeps these ids apart from theirs. A null
   * holder throws NullPointerException.
   */
  public static void registerEmoticonStickers(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.k1(AssetConfig.class).L0(ImageStickerAsset.class);

    // Every entry follows one pattern: the id string equals its EmoticonResources.drawable field
    // name, and the option is NO_OPTIONS. A new emoticon needs a drawable with the matching name.
    // The calls run in the order written.
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_grin",
        EmoticonResources.drawable.imgly_sticker_emoticons_grin,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_laugh",
        EmoticonResources.drawable.imgly_sticker_emoticons_laugh,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_smile",
        EmoticonResources.drawable.imgly_sticker_emoticons_smile,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_wink",
        EmoticonResources.drawable.imgly_sticker_emoticons_wink,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_tongue_out_wink",
        EmoticonResources.drawable.imgly_sticker_emoticons_tongue_out_wink,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_angel",
        EmoticonResources.drawable.imgly_sticker_emoticons_angel,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_kisses",
        EmoticonResources.drawable.imgly_sticker_emoticons_kisses,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_loving",
        EmoticonResources.drawable.imgly_sticker_emoticons_loving,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_kiss",
        EmoticonResources.drawable.imgly_sticker_emoticons_kiss,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_wave",
        EmoticonResources.drawable.imgly_sticker_emoticons_wave,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_nerd",
        EmoticonResources.drawable.imgly_sticker_emoticons_nerd,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_cool",
        EmoticonResources.drawable.imgly_sticker_emoticons_cool,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_blush",
        EmoticonResources.drawable.imgly_sticker_emoticons_blush,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_duckface",
        EmoticonResources.drawable.imgly_sticker_emoticons_duckface,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_furious",
        EmoticonResources.drawable.imgly_sticker_emoticons_furious,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_angry",
        EmoticonResources.drawable.imgly_sticker_emoticons_angry,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_steaming_furious",
        EmoticonResources.drawable.imgly_sticker_emoticons_steaming_furious,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_sad",
        EmoticonResources.drawable.imgly_sticker_emoticons_sad,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_anxious",
        EmoticonResources.drawable.imgly_sticker_emoticons_anxious,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_cry",
        EmoticonResources.drawable.imgly_sticker_emoticons_cry,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_sobbing",
        EmoticonResources.drawable.imgly_sticker_emoticons_sobbing,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_loud_cry",
        EmoticonResources.drawable.imgly_sticker_emoticons_loud_cry,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_wide_grin",
        EmoticonResources.drawable.imgly_sticker_emoticons_wide_grin,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_impatient",
        EmoticonResources.drawable.imgly_sticker_emoticons_impatient,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_tired",
        EmoticonResources.drawable.imgly_sticker_emoticons_tired,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_asleep",
        EmoticonResources.drawable.imgly_sticker_emoticons_asleep,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_sleepy",
        EmoticonResources.drawable.imgly_sticker_emoticons_sleepy,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_deceased",
        EmoticonResources.drawable.imgly_sticker_emoticons_deceased,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_attention",
        EmoticonResources.drawable.imgly_sticker_emoticons_attention,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_question",
        EmoticonResources.drawable.imgly_sticker_emoticons_question,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_not_speaking_to_you",
        EmoticonResources.drawable.imgly_sticker_emoticons_not_speaking_to_you,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_sick",
        EmoticonResources.drawable.imgly_sticker_emoticons_sick,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_pumpkin",
        EmoticonResources.drawable.imgly_sticker_emoticons_pumpkin,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_boxer",
        EmoticonResources.drawable.imgly_sticker_emoticons_boxer,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_idea",
        EmoticonResources.drawable.imgly_sticker_emoticons_idea,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_smoking",
        EmoticonResources.drawable.imgly_sticker_emoticons_smoking,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_beer",
        EmoticonResources.drawable.imgly_sticker_emoticons_beer,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_skateboard",
        EmoticonResources.drawable.imgly_sticker_emoticons_skateboard,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_guitar",
        EmoticonResources.drawable.imgly_sticker_emoticons_guitar,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_music",
        EmoticonResources.drawable.imgly_sticker_emoticons_music,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_sunbathing",
        EmoticonResources.drawable.imgly_sticker_emoticons_sunbathing,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_hippie",
        EmoticonResources.drawable.imgly_sticker_emoticons_hippie,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_humourous",
        EmoticonResources.drawable.imgly_sticker_emoticons_humourous,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_hitman",
        EmoticonResources.drawable.imgly_sticker_emoticons_hitman,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_harry_potter",
        EmoticonResources.drawable.imgly_sticker_emoticons_harry_potter,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_business",
        EmoticonResources.drawable.imgly_sticker_emoticons_business,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_batman",
        EmoticonResources.drawable.imgly_sticker_emoticons_batman,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_skull",
        EmoticonResources.drawable.imgly_sticker_emoticons_skull,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_ninja",
        EmoticonResources.drawable.imgly_sticker_emoticons_ninja,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_masked",
        EmoticonResources.drawable.imgly_sticker_emoticons_masked,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_alien",
        EmoticonResources.drawable.imgly_sticker_emoticons_alien,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_wrestler",
        EmoticonResources.drawable.imgly_sticker_emoticons_wrestler,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_devil",
        EmoticonResources.drawable.imgly_sticker_emoticons_devil,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_star",
        EmoticonResources.drawable.imgly_sticker_emoticons_star,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_baby_chicken",
        EmoticonResources.drawable.imgly_sticker_emoticons_baby_chicken,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_rabbit",
        EmoticonResources.drawable.imgly_sticker_emoticons_rabbit,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_pig",
        EmoticonResources.drawable.imgly_sticker_emoticons_pig,
        ImageStickerAsset.b_2.NO_OPTIONS));
    config.a(new ImageStickerAsset(
        "imgly_sticker_emoticons_chicken",
        EmoticonResources.drawable.imgly_sticker_emoticons_chicken,
        ImageStickerAsset.b_2.NO_OPTIONS));

  }

}
