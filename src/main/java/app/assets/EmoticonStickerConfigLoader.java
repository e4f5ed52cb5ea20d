/*
 * Adds fifty-eight emoticon sticker entries to the ImageStickerAsset map of the holder's
 * AssetConfig, the same map type the animated and shape loaders fill. Each entry takes a string
 * id, the EmoticonResources drawable field spelled the same way, and OptionMode.NO_OPTIONS. The
 * method is a straight run of add calls with no branching, loop or stored state. The only input it
 * reads is the settings holder.
 */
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
   * The holder must be non-null, or getSettingsByClass throws NullPointerException before any
   * entry is added. Every call builds fifty-eight fresh ImageStickerAsset objects. A second call
   * therefore adds the whole set again, and ConfigMap.add decides what a repeated id does.
   */
  public static void registerEmoticonStickers(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(ImageStickerAsset.class);

    // All entries share one id prefix and differ only in the suffix. Count check: the adds run
    // from this one to the chicken entry in steps of four source lines, (412 - 184) / 4 + 1 = 58.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_grin",
        EmoticonResources.drawable.imgly_sticker_emoticons_grin,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_laugh",
        EmoticonResources.drawable.imgly_sticker_emoticons_laugh,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The id is a plain string and is never derived from the resource field. If the two spellings
    // drift apart, the sticker still registers under the typed id with whatever drawable the field
    // names.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_smile",
        EmoticonResources.drawable.imgly_sticker_emoticons_smile,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_wink",
        EmoticonResources.drawable.imgly_sticker_emoticons_wink,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_tongue_out_wink",
        EmoticonResources.drawable.imgly_sticker_emoticons_tongue_out_wink,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The drawable argument is a static field reference on EmoticonResources. Deleting that
    // resource breaks the build here, which keeps missing images out of the running app.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_angel",
        EmoticonResources.drawable.imgly_sticker_emoticons_angel,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_kisses",
        EmoticonResources.drawable.imgly_sticker_emoticons_kisses,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_loving",
        EmoticonResources.drawable.imgly_sticker_emoticons_loving,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // Both kiss and kisses are separate entries with distinct ids and distinct drawable fields.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_kiss",
        EmoticonResources.drawable.imgly_sticker_emoticons_kiss,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_wave",
        EmoticonResources.drawable.imgly_sticker_emoticons_wave,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_nerd",
        EmoticonResources.drawable.imgly_sticker_emoticons_nerd,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // NO_OPTIONS is passed for every emoticon, the same as for the animated stickers. Only the
    // shape loader uses COLORIZED_STICKER.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_cool",
        EmoticonResources.drawable.imgly_sticker_emoticons_cool,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_blush",
        EmoticonResources.drawable.imgly_sticker_emoticons_blush,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_duckface",
        EmoticonResources.drawable.imgly_sticker_emoticons_duckface,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_furious",
        EmoticonResources.drawable.imgly_sticker_emoticons_furious,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The furious, angry and steaming_furious entries sit next to each other but stay three
    // independent assets. Removing one does not affect the others.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_angry",
        EmoticonResources.drawable.imgly_sticker_emoticons_angry,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_steaming_furious",
        EmoticonResources.drawable.imgly_sticker_emoticons_steaming_furious,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_sad",
        EmoticonResources.drawable.imgly_sticker_emoticons_sad,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_anxious",
        EmoticonResources.drawable.imgly_sticker_emoticons_anxious,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The cry, sobbing and loud_cry entries follow one another in the order written. Nothing in
    // this method sorts them.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_cry",
        EmoticonResources.drawable.imgly_sticker_emoticons_cry,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_sobbing",
        EmoticonResources.drawable.imgly_sticker_emoticons_sobbing,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_loud_cry",
        EmoticonResources.drawable.imgly_sticker_emoticons_loud_cry,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_wide_grin",
        EmoticonResources.drawable.imgly_sticker_emoticons_wide_grin,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // Each add call is self-contained, so an entry can be moved, removed or inserted without
    // touching its neighbours.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_impatient",
        EmoticonResources.drawable.imgly_sticker_emoticons_impatient,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_tired",
        EmoticonResources.drawable.imgly_sticker_emoticons_tired,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_asleep",
        EmoticonResources.drawable.imgly_sticker_emoticons_asleep,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_sleepy",
        EmoticonResources.drawable.imgly_sticker_emoticons_sleepy,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The method returns nothing and throws no checked exceptions. A failure inside one
    // constructor or add call stops registration partway, leaving the entries added before it in
    // the map.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_deceased",
        EmoticonResources.drawable.imgly_sticker_emoticons_deceased,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_attention",
        EmoticonResources.drawable.imgly_sticker_emoticons_attention,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_question",
        EmoticonResources.drawable.imgly_sticker_emoticons_question,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The id is the entry's longest suffix, and it still mirrors the resource field name character
    // for character.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_not_speaking_to_you",
        EmoticonResources.drawable.imgly_sticker_emoticons_not_speaking_to_you,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_sick",
        EmoticonResources.drawable.imgly_sticker_emoticons_sick,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_pumpkin",
        EmoticonResources.drawable.imgly_sticker_emoticons_pumpkin,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_boxer",
        EmoticonResources.drawable.imgly_sticker_emoticons_boxer,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The remaining entries keep the same three-argument constructor form. A new emoticon needs
    // only a new drawable field and one more add call.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_idea",
        EmoticonResources.drawable.imgly_sticker_emoticons_idea,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_smoking",
        EmoticonResources.drawable.imgly_sticker_emoticons_smoking,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_beer",
        EmoticonResources.drawable.imgly_sticker_emoticons_beer,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_skateboard",
        EmoticonResources.drawable.imgly_sticker_emoticons_skateboard,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_guitar",
        EmoticonResources.drawable.imgly_sticker_emoticons_guitar,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The id and the drawable field must be spelled identically when an entry is copied, since
    // only the field is checked by the compiler.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_music",
        EmoticonResources.drawable.imgly_sticker_emoticons_music,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_sunbathing",
        EmoticonResources.drawable.imgly_sticker_emoticons_sunbathing,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_hippie",
        EmoticonResources.drawable.imgly_sticker_emoticons_hippie,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_humourous",
        EmoticonResources.drawable.imgly_sticker_emoticons_humourous,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // Ids are used as given, including unusual spellings, and no name check or mapping happens in
    // this method.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_hitman",
        EmoticonResources.drawable.imgly_sticker_emoticons_hitman,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_harry_potter",
        EmoticonResources.drawable.imgly_sticker_emoticons_harry_potter,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_business",
        EmoticonResources.drawable.imgly_sticker_emoticons_business,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_batman",
        EmoticonResources.drawable.imgly_sticker_emoticons_batman,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The skull, ninja, masked, alien, wrestler and devil entries follow without any grouping
    // structure. Grouping exists only in the order of the calls.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_skull",
        EmoticonResources.drawable.imgly_sticker_emoticons_skull,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_ninja",
        EmoticonResources.drawable.imgly_sticker_emoticons_ninja,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_masked",
        EmoticonResources.drawable.imgly_sticker_emoticons_masked,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_alien",
        EmoticonResources.drawable.imgly_sticker_emoticons_alien,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_wrestler",
        EmoticonResources.drawable.imgly_sticker_emoticons_wrestler,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_devil",
        EmoticonResources.drawable.imgly_sticker_emoticons_devil,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // The id suffix here is just star, which differs from the animated loader's stars id. They are
    // two entries under two distinct ids.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_star",
        EmoticonResources.drawable.imgly_sticker_emoticons_star,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_baby_chicken",
        EmoticonResources.drawable.imgly_sticker_emoticons_baby_chicken,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_rabbit",
        EmoticonResources.drawable.imgly_sticker_emoticons_rabbit,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_pig",
        EmoticonResources.drawable.imgly_sticker_emoticons_pig,
        ImageStickerAsset.OptionMode.NO_OPTIONS));
    // This is the fifty-eighth and last emoticon entry. After it the method simply returns.
    config.add(new ImageStickerAsset(
        "imgly_sticker_emoticons_chicken",
        EmoticonResources.drawable.imgly_sticker_emoticons_chicken,
        ImageStickerAsset.OptionMode.NO_OPTIONS));

  }

}
