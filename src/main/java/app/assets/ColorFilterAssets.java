package app.assets;

import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetAD1920;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetAncient;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBW;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBleached;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBleachedBlue;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBlueShadows;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBlues;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBreeze;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCelsius;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetChest;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetClassic;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetColorful;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCool;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCottonCandy;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCreamy;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetEighties;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetElder;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetEvening;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFall;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFixie;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFood;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFridge;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFront;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetGlam;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetGobblin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetHighCarb;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetHighContrast;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetK1;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetK2;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetK6;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetKDynamic;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetKeen;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLenin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLitho;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLomo;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLomo100;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLucid;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetMellow;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetNeat;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetNoGreen;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetOrchid;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPale;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPitched;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPlate;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPola669;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPolaSx;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPro400;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetQuozi;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSepiahigh;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSettled;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSeventies;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSoft;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSteel;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSummer;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSunset;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTender;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTexas;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTwilight;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetWinter;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetX400;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetBreezy;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetClash;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetDeepBlue;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetDesert;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetFrog;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetPeach;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetPlum;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetSunset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the filter assets.
 */
public final class ColorFilterAssets {

    /**
     * Adds 70 entries to one ConfigMap: FilterAsset.g, then 8 duotone filters, then 61 colour
     * filters. Every filter class is constructed anew on each call, so running this twice builds
     * fresh instances.
     */
    public static void addColorFilterAssets(SettingsHolderInterface settings) {
        // Every call below goes to this one map, so the entries' relative order is exactly the
        // order of the calls.
        ConfigMap instance = settings
                .k1(AssetConfig.class).L0(FilterAsset.class);

        // Goes in before any filter class. Moving it changes its position relative to all 69 other
        // entries.
        instance.a(FilterAsset.g);

        // Duotone filters.
        instance.a(new DuotoneFilterAssetBreezy());
        // Duotone entries follow alphabetical class-name order: Breezy, Clash, DeepBlue, Desert
        // and so on. A new duotone class belongs in that sequence.
        instance.a(new DuotoneFilterAssetClash());
        instance.a(new DuotoneFilterAssetDeepBlue());
        instance.a(new DuotoneFilterAssetDesert());
        instance.a(new DuotoneFilterAssetFrog());
        instance.a(new DuotoneFilterAssetPeach());
        instance.a(new DuotoneFilterAssetPlum());
        instance.a(new DuotoneFilterAssetSunset());

        // Color filters.
        instance.a(new ColorFilterAssetAD1920());
        // Each class here needs its own import from the basic filter package. A call without a
        // matching import does not compile.
        instance.a(new ColorFilterAssetAncient());
        instance.a(new ColorFilterAssetBleached());
        instance.a(new ColorFilterAssetBleachedBlue());
        // Colour filters are sorted case-insensitively by class name. That is why Blues comes
        // before BlueShadows and BW comes after Breeze.
        instance.a(new ColorFilterAssetBlues());
        instance.a(new ColorFilterAssetBlueShadows());
        instance.a(new ColorFilterAssetBreeze());
        instance.a(new ColorFilterAssetBW());
        instance.a(new ColorFilterAssetCelsius());
        instance.a(new ColorFilterAssetChest());
        instance.a(new ColorFilterAssetClassic());
        instance.a(new ColorFilterAssetColorful());
        instance.a(new ColorFilterAssetCool());
        instance.a(new ColorFilterAssetCottonCandy());
        instance.a(new ColorFilterAssetCreamy());
        instance.a(new ColorFilterAssetEighties());
        instance.a(new ColorFilterAssetElder());
        instance.a(new ColorFilterAssetEvening());
        instance.a(new ColorFilterAssetFall());
        instance.a(new ColorFilterAssetFixie());
        instance.a(new ColorFilterAssetFood());
        instance.a(new ColorFilterAssetFridge());
        instance.a(new ColorFilterAssetFront());
        instance.a(new ColorFilterAssetGlam());
        instance.a(new ColorFilterAssetGobblin());
        instance.a(new ColorFilterAssetHighCarb());
        instance.a(new ColorFilterAssetHighContrast());
        // Digits sort before letters, so K1, K2 and K6 precede KDynamic. KDynamic precedes Keen
        // because d sorts before e.
        instance.a(new ColorFilterAssetK1());
        instance.a(new ColorFilterAssetK2());
        instance.a(new ColorFilterAssetK6());
        instance.a(new ColorFilterAssetKDynamic());
        instance.a(new ColorFilterAssetKeen());
        instance.a(new ColorFilterAssetLenin());
        instance.a(new ColorFilterAssetLitho());
        instance.a(new ColorFilterAssetLomo());
        instance.a(new ColorFilterAssetLomo100());
        instance.a(new ColorFilterAssetLucid());
        instance.a(new ColorFilterAssetMellow());
        instance.a(new ColorFilterAssetNeat());
        instance.a(new ColorFilterAssetNoGreen());
        instance.a(new ColorFilterAssetOrchid());
        instance.a(new ColorFilterAssetPale());
        instance.a(new ColorFilterAssetPitched());
        instance.a(new ColorFilterAssetPlate());
        // Pola669 before PolaSx follows the same rule: digits sort before letters.
        instance.a(new ColorFilterAssetPola669());
        instance.a(new ColorFilterAssetPolaSx());
        instance.a(new ColorFilterAssetPro400());
        instance.a(new ColorFilterAssetQuozi());
        instance.a(new ColorFilterAssetSepiahigh());
        instance.a(new ColorFilterAssetSettled());
        instance.a(new ColorFilterAssetSeventies());
        instance.a(new ColorFilterAssetSin());
        instance.a(new ColorFilterAssetSoft());
        instance.a(new ColorFilterAssetSteel());
        instance.a(new ColorFilterAssetSummer());
        // ColorFilterAssetSunset and DuotoneFilterAssetSunset are separate classes and both are
        // added. They are not a duplicate pair.
        instance.a(new ColorFilterAssetSunset());
        instance.a(new ColorFilterAssetTender());
        instance.a(new ColorFilterAssetTexas());
        instance.a(new ColorFilterAssetTwilight());
        instance.a(new ColorFilterAssetWinter());
        // X400 is the last entry. A new filter needs an import above and a call here in its sorted
        // position.
        instance.a(new ColorFilterAssetX400());
    }
}
