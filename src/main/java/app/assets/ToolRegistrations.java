/*
 * Runs every asset and tool registration step against one settings holder in a fixed sequence. No
 * step returns a value, and none is skipped.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

public class ToolRegistrations {
    public static void configureAll(Object settingsHolderObj) {
        // The parameter is typed Object, so a wrong argument shows up only at run time, as a
        // ClassCastException here, before any registration has run. A null argument passes the
        // cast and reaches the steps below.
        SettingsHolderInterface settingsHolder = (SettingsHolderInterface) settingsHolderObj;

        // CompositionToolRegistration.configure has an empty body. The call still matters because
        // it triggers that class's static block, which registers its panels and titles.
        CompositionToolRegistration.configure(settingsHolder);
        AudioToolRegistration.configure(settingsHolder);
        StickerToolRegistration.configure(settingsHolder);
        AdjustmentToolRegistration.configure(settingsHolder);
        BlendModeConfigLoader.registerBlendModes(settingsHolder);
        FocusToolRegistration.configure(settingsHolder);
        ObviLixAssetRegistration.configure(settingsHolder);
        VideoLibraryToolRegistration.configure(settingsHolder);
        BrushToolRegistration.configure(settingsHolder);
        FontConfigLoader.registerFonts(settingsHolder);
        ShapeStickerConfigLoader.registerShapeStickers(settingsHolder);
        OverlayConfigLoader.registerOverlays(settingsHolder);
        EmoticonStickerConfigLoader.registerEmoticonStickers(settingsHolder);
        // Fonts reach the same FontAsset map from four places in this sequence: FontConfigLoader
        // first, then the secondary set here, then the primary set, then the static set.
        SecondaryFontAssets.addSecondaryFonts(settingsHolder);
        OverlayToolRegistration.configure(settingsHolder);
        FrameToolRegistration.configure(settingsHolder);
        AnimatedStickerConfigLoader.registerAnimatedStickers(settingsHolder);
        SmartStickerConfigLoader.registerSmartStickers(settingsHolder);
        ThemeRegistration.configure(settingsHolder);
        PrimaryFontAssets.addPrimaryFonts(settingsHolder);
        TrimToolRegistration.configure(settingsHolder);
        TextToolRegistration.configure(settingsHolder);
        FilterToolRegistration.configure(settingsHolder);
        EffectConfigLoader.registerEffects(settingsHolder);
        ObviLixToolRegistration.configure(settingsHolder);
        SpriteDurationToolRegistration.configure(settingsHolder);
        TransformToolRegistration.configure(settingsHolder);
        ColorFilterAssets.addColorFilterAssets(settingsHolder);
        DefaultFrameConfigLoader.registerDefaultFrame(settingsHolder);
        StaticFontAssets.addStaticFonts(settingsHolder);
        FrameConfigLoader.registerFrames(settingsHolder);
    }
}
