/*
 * Adds the main set of text fonts to the editor's FontAsset map. Each entry pairs an id with a
 * path built by prefixing a file name with the fonts directory. A second block registers extra ids
 * that reuse font files already listed, so several ids can resolve to one file. No state is kept;
 * the settings holder owns the map.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

public final class PrimaryFontAssets {

    /**
     * This relative directory prefix is joined to each file name, so fontDir +
     * "imgly_font_lobster.otf" gives "fonts/imgly_font_lobster.otf". The secondary and static font
     * classes each define their own copy of this value, so changing it here does not change
     * theirs.
     */
    public static final String fontDir = "fonts/";

    public static void addPrimaryFonts(SettingsHolderInterface settingsHolder) {
        // A null settings holder throws a NullPointerException here, before any font is added.
        ConfigMap fonts = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(FontAsset.class);
        // The file extension differs from font to font, .otf for some and .ttf for others, so each
        // path must name the actual file rather than assume one extension.
        fonts.add(new FontAsset("imgly_font_aleo_bold", fontDir + "imgly_font_aleo_bold.otf"));
        fonts.add(new FontAsset("imgly_font_ostrich_sans_black", fontDir + "imgly_font_ostrich_sans_black.otf"));
        fonts.add(new FontAsset("imgly_font_amaticsc", fontDir + "imgly_font_amaticsc.ttf"));
        fonts.add(new FontAsset("imgly_font_sancreek", fontDir + "imgly_font_sancreek.ttf"));
        fonts.add(new FontAsset("imgly_font_kumar_one_outline", fontDir + "imgly_font_kumar_one_outline.ttf"));
        fonts.add(new FontAsset("imgly_font_fira_sans_regular", fontDir + "imgly_font_fira_sans_regular.ttf"));
        fonts.add(new FontAsset("imgly_font_nixie_one", fontDir + "imgly_font_nixie_one.ttf"));
        fonts.add(new FontAsset("imgly_font_lobster", fontDir + "imgly_font_lobster.otf"));
        fonts.add(new FontAsset("imgly_font_molle", fontDir + "imgly_font_molle.ttf"));
        fonts.add(new FontAsset("imgly_font_ostrich_sans_bold", fontDir + "imgly_font_ostrich_sans_bold.otf"));
        fonts.add(new FontAsset("imgly_font_oswald_semi_bold", fontDir + "imgly_font_oswald_semi_bold.ttf"));
        fonts.add(new FontAsset("imgly_font_codystar", fontDir + "imgly_font_codystar.ttf"));
        fonts.add(new FontAsset("imgly_font_poppins", fontDir + "imgly_font_poppins.ttf"));
        fonts.add(new FontAsset("imgly_font_trash_hand", fontDir + "imgly_font_trash_hand.ttf"));
        fonts.add(new FontAsset("imgly_font_imgly_font_archivo_black", fontDir + "imgly_font_archivo_black.ttf"));
        fonts.add(new FontAsset("imgly_font_carter_one", fontDir + "imgly_font_carter_one.ttf"));
        fonts.add(new FontAsset("imgly_font_krona_one", fontDir + "imgly_font_krona_one.ttf"));
        fonts.add(new FontAsset("imgly_font_monoton", fontDir + "imgly_font_monoton.ttf"));
        fonts.add(new FontAsset("imgly_font_notable", fontDir + "imgly_font_notable.ttf"));
        fonts.add(new FontAsset("imgly_font_palanquin_dark_semi_bold", fontDir + "imgly_font_palanquin_dark_semi_bold.ttf"));
        fonts.add(new FontAsset("imgly_font_stint_ultra_expanded", fontDir + "imgly_font_stint_ultra_expanded.ttf"));
        fonts.add(new FontAsset("imgly_font_yeseva_one", fontDir + "imgly_font_yeseva_one.ttf"));
        fonts.add(new FontAsset("imgly_font_vt323", fontDir + "imgly_font_vt323.ttf"));

        // Additional ids mapped to existing font files
        fonts.add(new FontAsset("imgly_font_bernier_regular", fontDir + "imgly_font_sancreek.ttf"));
        fonts.add(new FontAsset("imgly_font_cheque_regular", fontDir + "imgly_font_kumar_one_outline.ttf"));
        // This alias points to the permanent marker file, which the list above does not include.
        // SecondaryFontAssets registers that file under its own id, and ToolRegistrations runs
        // that method before this one.
        fonts.add(new FontAsset("imgly_font_gagalin_regular", fontDir + "imgly_font_permanent_marker.ttf"));
        fonts.add(new FontAsset("imgly_font_hagin_caps_thin", fontDir + "imgly_font_nixie_one.ttf"));
        fonts.add(new FontAsset("imgly_font_nexa_script", fontDir + "imgly_font_molle.ttf"));
        fonts.add(new FontAsset("imgly_font_perfograma", fontDir + "imgly_font_codystar.ttf"));
    }
}
