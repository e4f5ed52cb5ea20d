package app.assets;

import app.editor.types.BlendMode;
import app.overlayres.OverlayResources;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several overlay assets
 */
public final class OverlayConfigLoader {

  /**
   * Adds OverlayAsset.DEFAULT first, then six drawable overlays. Each overlay is paired with a blend
   * mode and 1.0f. A null holder throws NullPointerException.
   */
  public static void registerOverlays(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(OverlayAsset.class);

    config.add(OverlayAsset.DEFAULT);
    // The overlays use LIGHTEN, SCREEN, OVERLAY and MULTIPLY, all of which BlendModeConfigLoader
    // also registers as blend mode assets.
    config.add(new OverlayAsset(
        "imgly_overlay_golden",
        OverlayResources.drawable.imgly_overlay_golden,
        BlendMode.LIGHTEN, 1.0f));
    config.add(new OverlayAsset(
        "imgly_overlay_lightleak1",
        OverlayResources.drawable.imgly_overlay_lightleak1,
        BlendMode.SCREEN, 1.0f));
    config.add(new OverlayAsset(
        "imgly_overlay_rain",
        OverlayResources.drawable.imgly_overlay_rain,
        BlendMode.OVERLAY, 1.0f));
    config.add(new OverlayAsset(
        "imgly_overlay_mosaic",
        OverlayResources.drawable.imgly_overlay_mosaic,
        BlendMode.MULTIPLY, 1.0f));
    config.add(new OverlayAsset(
        "imgly_overlay_paper",
        OverlayResources.drawable.imgly_overlay_paper,
        BlendMode.MULTIPLY, 1.0f));
    config.add(new OverlayAsset(
        "imgly_overlay_vintage",
        OverlayResources.drawable.imgly_overlay_vintage,
        BlendMode.OVERLAY, 1.0f));

  }

}
