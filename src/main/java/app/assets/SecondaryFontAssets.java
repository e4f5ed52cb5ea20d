/*
 * Adds a second group of font ids to the same FontAsset map the primary set uses: seven ids mapped
 * to their own files, followed by five alias ids that reuse those files.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

public final class SecondaryFontAssets {

    /**
     * This prefix matches the one in the other font classes, but each class holds its own copy, so
     * a change to the directory has to be made in each of them.
     */
    public static final String fontDir = "fonts/";

    public static void addSecondaryFonts(SettingsHolderInterface settingsHolder) {
        ConfigMap fonts = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(FontAsset.class);
        fonts.add(new FontAsset("imgly_font_open_sans_bold", fontDir + "imgly_font_open_sans_bold.ttf"));
        fonts.add(new FontAsset("imgly_font_bungee_inline", fontDir + "imgly_font_bungee_inline.ttf"));
        fonts.add(new FontAsset("imgly_font_outfit_bold", fontDir + "imgly_font_outfit_bold.ttf"));
        fonts.add(new FontAsset("imgly_font_lexend_bold", fontDir + "imgly_font_lexend_bold.ttf"));
        fonts.add(new FontAsset("imgly_font_permanent_marker", fontDir + "imgly_font_permanent_marker.ttf"));
        fonts.add(new FontAsset("imgly_font_roboto_black_italic", fontDir + "imgly_font_roboto_black_italic.ttf"));
        fonts.add(new FontAsset("imgly_font_roboto_light_italic", fontDir + "imgly_font_roboto_light_italic.ttf"));

        // Additional ids mapped to existing font files
        fonts.add(new FontAsset("imgly_font_intro_inline", fontDir + "imgly_font_bungee_inline.ttf"));
        // Each alias line only repeats a path. Removing or renaming a file above therefore breaks
        // both that file's own id and every alias that names the same file.
        fonts.add(new FontAsset("imgly_font_panton_black_italic_caps", fontDir + "imgly_font_roboto_black_italic.ttf"));
        fonts.add(new FontAsset("imgly_font_panton_light_italic_caps", fontDir + "imgly_font_roboto_light_italic.ttf"));
        fonts.add(new FontAsset("imgly_font_galano_grotesque_bold", fontDir + "imgly_font_lexend_bold.ttf"));
        fonts.add(new FontAsset("imgly_font_campton_bold", fontDir + "imgly_font_outfit_bold.ttf"));
    }
}
