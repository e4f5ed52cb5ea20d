package app.assets;

import app.editor.types.BlendMode;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several blend mode assets
 */
public class BlendModeConfigLoader {

  /**
   * Adds nine BlendModeAssets. Each is keyed by its mode's getName(), so the id follows whatever
   * name the enum reports. A null holder throws NullPointerException.
   */
  public static void registerBlendModes(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.k1(AssetConfig.class).L0(BlendModeAsset.class);

    // This list includes every mode that OverlayConfigLoader uses: LIGHTEN, SCREEN, OVERLAY and
    // MULTIPLY.
    config.a(new BlendModeAsset(BlendMode.NORMAL.getName(), BlendMode.NORMAL));
    config.a(new BlendModeAsset(BlendMode.SCREEN.getName(), BlendMode.SCREEN));
    config.a(new BlendModeAsset(BlendMode.DARKEN.getName(), BlendMode.DARKEN));
    config.a(new BlendModeAsset(BlendMode.LIGHTEN.getName(), BlendMode.LIGHTEN));
    config.a(new BlendModeAsset(BlendMode.OVERLAY.getName(), BlendMode.OVERLAY));
    config.a(new BlendModeAsset(BlendMode.MULTIPLY.getName(), BlendMode.MULTIPLY));
    config.a(new BlendModeAsset(BlendMode.COLOR_BURN.getName(), BlendMode.COLOR_BURN));
    config.a(new BlendModeAsset(BlendMode.HARD_LIGHT.getName(), BlendMode.HARD_LIGHT));
    config.a(new BlendModeAsset(BlendMode.SOFT_LIGHT.getName(), BlendMode.SOFT_LIGHT));
  }
}
