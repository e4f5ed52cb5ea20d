/*
 * Forces JVM class initialization of a fixed list of asset and tool classes. Any static
 * initializers they hold therefore run when loadAll is called, not when each class is first used.
 */
package app.assets;

public class AssetPreloader {

  /**
   * Calls initClass once per class in the listed order. The JVM initializes a class at most once
   * per loader, so only the first loadAll call can trigger initializers, and list order only
   * matters then.
   */
  public static void loadAll() {
    initClass(CompositionToolRegistration.class);
    initClass(AudioToolRegistration.class);
    initClass(StickerToolRegistration.class);
    initClass(AdjustmentToolRegistration.class);
    initClass(AnimatedStickerConfigLoader.class);
    initClass(FocusToolRegistration.class);
    initClass(ObviLixAssetRegistration.class);
    initClass(VideoLibraryToolRegistration.class);
    initClass(BrushToolRegistration.class);
    initClass(BlendModeConfigLoader.class);
    initClass(FontConfigLoader.class);
    initClass(ShapeStickerConfigLoader.class);
    initClass(FrameConfigLoader.class);
    initClass(SecondaryFontAssets.class);
    initClass(OverlayToolRegistration.class);
    initClass(FrameToolRegistration.class);
    initClass(EffectConfigLoader.class);
    initClass(ThemeRegistration.class);
    initClass(PrimaryFontAssets.class);
    initClass(TrimToolRegistration.class);
    initClass(TextToolRegistration.class);
    initClass(FilterToolRegistration.class);
    initClass(EmoticonStickerConfigLoader.class);
    initClass(ObviLixToolRegistration.class);
    initClass(SpriteDurationToolRegistration.class);
    initClass(TransformToolRegistration.class);
    initClass(ColorFilterAssets.class);
    initClass(DefaultFrameConfigLoader.class);
    initClass(StaticFontAssets.class);
    initClass(OverlayConfigLoader.class);
  }

  public static <T> void initClass(Class<T> cls) {
    try {
      // Passing true as the second argument makes forName run static initialization, through the
      // class's own loader. ClassNotFoundException is swallowed, but an Error thrown by an
      // initializer is not caught here and propagates to the caller.
      Class.forName(cls.getName(), true, cls.getClassLoader());
    } catch (ClassNotFoundException e) {
      // Just ignore it
    }

  }
}
