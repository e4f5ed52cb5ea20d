/*
 * Adds the text design layouts to the editor's AssetConfig: configure looks up the AssetConfig
 * held by the given settings and passes one new instance of each layout class to a single addAsset
 * call. Unlike the tool registration classes, this one has no static block, so the work happens on
 * every call to configure rather than once per class initialization.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocks;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocksCondensed;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocksLight;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixCelebrate;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixCelebrateSimple;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixEqualWidthFat;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMasked;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMaskedBadge;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMaskedSpeechBubble;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMaskedSpeechBubbleComic;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMultiline;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixParticles;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixRotated;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixSunshine;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixWatercolor;
import ly.img.android.pesdk.backend.text_design.layout.legacy.ObviLixBlocksLight_V3_5_0;
import ly.img.android.pesdk.backend.text_design.layout.legacy.ObviLixSunshine_V3_5_0;

/**
 * The class holds no state of its own; everything goes through the settings argument, so the same
 * method can fill any settings holder it is given.
 */
public class ObviLixAssetRegistration {
    /**
     * Each call builds 18 fresh layout objects, two of them the _V3_5_0 classes for BlocksLight
     * and Sunshine, so calling configure twice passes addAsset a second, separate set of 18
     * instances.
     */
    public static void configure(SettingsHolderInterface settings) {
        // settings must not be null, or the getSettingsByClass call throws NullPointerException.
        // Layouts are listed alphabetically by class name, and each _V3_5_0 legacy class sits right
        // after its current counterpart.
        settings.getSettingsByClass(AssetConfig.class).addAsset(
                new ObviLixBlocks(),
                new ObviLixBlocksCondensed(),
                new ObviLixBlocksLight(),
                new ObviLixBlocksLight_V3_5_0(),
                new ObviLixCelebrate(),
                new ObviLixCelebrateSimple(),
                new ObviLixEqualWidth(),
                new ObviLixEqualWidthFat(),
                new ObviLixMasked(),
                new ObviLixMaskedBadge(),
                new ObviLixMaskedSpeechBubble(),
                new ObviLixMaskedSpeechBubbleComic(),
                new ObviLixMultiline(),
                new ObviLixParticles(),
                new ObviLixRotated(),
                new ObviLixSunshine(),
                new ObviLixSunshine_V3_5_0(),
                new ObviLixWatercolor()
        );
    }
}
