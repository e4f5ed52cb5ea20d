/*
 * Adds twenty-one font assets to the FontAsset map of the holder's AssetConfig. Each asset pairs
 * an id with a path built from FONT_DIR, a base file name and a .ttf or .otf extension. Several
 * ids point at the same file, so fewer font files back these entries than there are ids.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several custom fonts
 */
public final class FontConfigLoader {
  /**
   * This is the directory prefix for every font path below. It ends in a slash, so the base name
   * can be appended directly.
   */
  public static final String FONT_DIR = "fonts/";

  /**
   * A null holder throws NullPointerException. Every call adds all twenty-one entries anew.
   */
  public static void registerFonts(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(FontAsset.class);

    // The path is concatenated from three parts. For example, FONT_DIR + "imgly_font_ultra" +
    // ".ttf" gives "fonts/imgly_font_ultra.ttf". The extension is part of the literal, so a font
    // shipped as .otf must be listed with ".otf", as for handycheera.
    config.add(new FontAsset(
        "imgly_font_abril_fatface_regular",
        FONT_DIR + "imgly_font_abril_fatface_regular" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_allison_regular",
        FONT_DIR + "imgly_font_allison_regular" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_handycheera_regular",
        FONT_DIR + "imgly_font_handycheera_regular" + ".otf"));
    // The id and the file name differ here. The hello_sunshine and hello_sunshine_italic ids both
    // load imgly_font_cookie_regular.ttf, the file also used by the cookie_regular and wolesbro
    // ids.
    config.add(new FontAsset(
        "imgly_font_hello_sunshine",
        FONT_DIR + "imgly_font_cookie_regular" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_hello_sunshine_italic",
        FONT_DIR + "imgly_font_cookie_regular" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_hello_sunshine_marker",
        FONT_DIR + "imgly_font_permanent_marker" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_montserrat_light",
        FONT_DIR + "imgly_font_montserrat_light" + ".otf"));
    config.add(new FontAsset(
        "imgly_font_ostrich_sans_heavy",
        FONT_DIR + "imgly_font_ostrich_sans_heavy" + ".otf"));
    config.add(new FontAsset(
        "imgly_font_roboto_black",
        FONT_DIR + "imgly_font_roboto_black" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_roboto_light",
        FONT_DIR + "imgly_font_roboto_light" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_petit_formal_script",
        FONT_DIR + "imgly_font_petit_formal_script" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_rasa_500",
        FONT_DIR + "imgly_font_rasa_500" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_rasa_regular",
        FONT_DIR + "imgly_font_rasa_regular" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_sue_ellen_francisco",
        FONT_DIR + "imgly_font_sue_ellen_francisco" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_ultra",
        FONT_DIR + "imgly_font_ultra" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_cookie_regular",
        FONT_DIR + "imgly_font_cookie_regular" + ".ttf"));
    // This id reuses another font's file. For example, panton_black_caps resolves to
    // "fonts/imgly_font_roboto_black.ttf", the same path as the roboto_black entry. Changing or
    // removing that file therefore affects both ids.
    config.add(new FontAsset(
        "imgly_font_panton_black_caps",
        FONT_DIR + "imgly_font_roboto_black" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_panton_light_caps",
        FONT_DIR + "imgly_font_roboto_light" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_summer_font_light",
        FONT_DIR + "imgly_font_sue_ellen_francisco" + ".ttf"));
    config.add(new FontAsset(
        "imgly_font_amberlight",
        FONT_DIR + "imgly_font_allison_regular" + ".ttf"));
    // This is the last entry. The summer_font_light, amberlight and wolesbro ids just above also
    // borrow files registered under other ids.
    config.add(new FontAsset(
        "imgly_font_wolesbro",
        FONT_DIR + "imgly_font_cookie_regular" + ".ttf"));
  }

}
