/*
 * Adds nine blend mode assets to the BlendModeAsset map of the holder's AssetConfig. Each asset is
 * keyed by the name its BlendMode constant reports.
 */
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
   * A null holder throws NullPointerException. The map is looked up on every call, and each call
   * adds all nine entries again.
   */
  public static void registerBlendModes(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(BlendModeAsset.class);

    // Each id comes from getName() rather than a literal, so it always matches its mode's own
    // name.
    config.add(new BlendModeAsset(BlendMode.NORMAL.getName(), BlendMode.NORMAL));
    config.add(new BlendModeAsset(BlendMode.SCREEN.getName(), BlendMode.SCREEN));
    config.add(new BlendModeAsset(BlendMode.DARKEN.getName(), BlendMode.DARKEN));
    config.add(new BlendModeAsset(BlendMode.LIGHTEN.getName(), BlendMode.LIGHTEN));
    config.add(new BlendModeAsset(BlendMode.OVERLAY.getName(), BlendMode.OVERLAY));
    config.add(new BlendModeAsset(BlendMode.MULTIPLY.getName(), BlendMode.MULTIPLY));
    config.add(new BlendModeAsset(BlendMode.COLOR_BURN.getName(), BlendMode.COLOR_BURN));
    config.add(new BlendModeAsset(BlendMode.HARD_LIGHT.getName(), BlendMode.HARD_LIGHT));
    config.add(new BlendModeAsset(BlendMode.SOFT_LIGHT.getName(), BlendMode.SOFT_LIGHT));
  }
}
