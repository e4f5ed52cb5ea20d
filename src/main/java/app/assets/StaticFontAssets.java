/*
 * Adds one bold font file to the FontAsset map under two ids, its own and an alias that shares the
 * same path.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

public final class StaticFontAssets {

    public static final String fontDir = "fonts/";

    public static void addStaticFonts(SettingsHolderInterface settingsHolder) {
        ConfigMap fonts = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(FontAsset.class);
        // The alias added after this line repeats this path, so the file name has to change in
        // both places together.
        fonts.add(new FontAsset("imgly_font_nunito_bold", fontDir + "imgly_font_nunito_bold.ttf"));

        // Additional id mapped to an existing font file
        fonts.add(new FontAsset("imgly_font_static_bold", fontDir + "imgly_font_nunito_bold.ttf"));
    }
}
