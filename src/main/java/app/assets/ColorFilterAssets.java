/*
 * Populates the editor's filter asset catalogue. One static method fetches the FilterAsset map
 * from the AssetConfig inside the given settings holder and adds a fixed list of filter objects to
 * it. No state is kept between calls, and the settings holder owns the map and everything added to
 * it. ToolRegistrations.configureAll invokes it late in its sequence, after FilterToolRegistration
 * and EffectConfigLoader have run against the same holder.
 */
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
     * Adds 70 entries to one ConfigMap: FilterAsset.NONE, then 8 duotone filters, then 61 colour
     * filters. Every filter class is constructed anew on each call, so running this twice builds
     * fresh instances.
     */
    public static void addColorFilterAssets(SettingsHolderInterface settings) {
        // The map is fetched once and this local reference is reused for every add below, so all
        // entries land in the same map. A null settings argument fails here with a
        // NullPointerException, and because no add comes before this lookup, nothing is added when
        // it fails.
        ConfigMap instance = settings
                .getSettingsByClass(AssetConfig.class).getAssetMap(FilterAsset.class);

        // The no-filter entry goes in first. Unlike every other entry, it is the shared
        // FilterAsset.NONE constant rather than a newly constructed object, so repeated calls pass
        // the very same object each time. Keeping it ahead of the duotone and colour groups makes
        // it the first entry handed to the map.
        instance.add(FilterAsset.NONE);

        // Duotone filters.
        instance.add(new DuotoneFilterAssetBreezy());
        // The duotone group is kept in case-insensitive alphabetical order by the part of the
        // class name after its prefix. For example, DeepBlue precedes Desert because "dee" sorts
        // before "des". Inserting a new duotone class at its alphabetical slot, rather than after
        // Sunset, keeps that order.
        instance.add(new DuotoneFilterAssetClash());
        instance.add(new DuotoneFilterAssetDeepBlue());
        instance.add(new DuotoneFilterAssetDesert());
        instance.add(new DuotoneFilterAssetFrog());
        instance.add(new DuotoneFilterAssetPeach());
        instance.add(new DuotoneFilterAssetPlum());
        // DuotoneFilterAssetSunset is a different class from ColorFilterAssetSunset near the end
        // of the colour group. Each is constructed and added in its own group.
        instance.add(new DuotoneFilterAssetSunset());

        // Color filters.
        instance.add(new ColorFilterAssetAD1920());
        // The colour group follows the same case-insensitive alphabetical rule, which explains
        // placements that look odd at a glance. Blues comes before BlueShadows because, after the
        // shared "blue", both continue with "s" and then Blues runs out first. Breeze comes before
        // BW because "r" sorts before "w".
        instance.add(new ColorFilterAssetAncient());
        instance.add(new ColorFilterAssetBleached());
        instance.add(new ColorFilterAssetBleachedBlue());
        instance.add(new ColorFilterAssetBlues());
        instance.add(new ColorFilterAssetBlueShadows());
        instance.add(new ColorFilterAssetBreeze());
        instance.add(new ColorFilterAssetBW());
        instance.add(new ColorFilterAssetCelsius());
        instance.add(new ColorFilterAssetChest());
        instance.add(new ColorFilterAssetClassic());
        instance.add(new ColorFilterAssetColorful());
        instance.add(new ColorFilterAssetCool());
        instance.add(new ColorFilterAssetCottonCandy());
        instance.add(new ColorFilterAssetCreamy());
        instance.add(new ColorFilterAssetEighties());
        instance.add(new ColorFilterAssetElder());
        instance.add(new ColorFilterAssetEvening());
        instance.add(new ColorFilterAssetFall());
        instance.add(new ColorFilterAssetFixie());
        instance.add(new ColorFilterAssetFood());
        instance.add(new ColorFilterAssetFridge());
        instance.add(new ColorFilterAssetFront());
        instance.add(new ColorFilterAssetGlam());
        instance.add(new ColorFilterAssetGobblin());
        instance.add(new ColorFilterAssetHighCarb());
        instance.add(new ColorFilterAssetHighContrast());
        // Digits sort before letters in this order, so K1, K2 and K6 precede KDynamic and Keen.
        // For the same reason AD1920 opens the group ahead of Ancient, since "d" sorts before "n".
        instance.add(new ColorFilterAssetK1());
        instance.add(new ColorFilterAssetK2());
        instance.add(new ColorFilterAssetK6());
        instance.add(new ColorFilterAssetKDynamic());
        instance.add(new ColorFilterAssetKeen());
        instance.add(new ColorFilterAssetLenin());
        instance.add(new ColorFilterAssetLitho());
        instance.add(new ColorFilterAssetLomo());
        // Lomo100 sits right after Lomo because a name that is a prefix of another sorts first.
        // The same rule places Bleached before BleachedBlue.
        instance.add(new ColorFilterAssetLomo100());
        instance.add(new ColorFilterAssetLucid());
        instance.add(new ColorFilterAssetMellow());
        instance.add(new ColorFilterAssetNeat());
        instance.add(new ColorFilterAssetNoGreen());
        instance.add(new ColorFilterAssetOrchid());
        instance.add(new ColorFilterAssetPale());
        instance.add(new ColorFilterAssetPitched());
        instance.add(new ColorFilterAssetPlate());
        // Pola669 precedes PolaSx because the digit "6" sorts before "s". Both precede Pro400
        // because "ol" sorts before "ro".
        instance.add(new ColorFilterAssetPola669());
        instance.add(new ColorFilterAssetPolaSx());
        instance.add(new ColorFilterAssetPro400());
        instance.add(new ColorFilterAssetQuozi());
        instance.add(new ColorFilterAssetSepiahigh());
        instance.add(new ColorFilterAssetSettled());
        instance.add(new ColorFilterAssetSeventies());
        instance.add(new ColorFilterAssetSin());
        instance.add(new ColorFilterAssetSoft());
        instance.add(new ColorFilterAssetSteel());
        instance.add(new ColorFilterAssetSummer());
        instance.add(new ColorFilterAssetSunset());
        instance.add(new ColorFilterAssetTender());
        instance.add(new ColorFilterAssetTexas());
        instance.add(new ColorFilterAssetTwilight());
        instance.add(new ColorFilterAssetWinter());
        // Each constructor runs before its add call. If one throws, the method stops there, and
        // entries already passed to the map stay passed, because nothing here removes them again.
        instance.add(new ColorFilterAssetX400());
    }
}
