/*
 * Looks up the CropAspectAsset map in the holder's AssetConfig and adds each crop ratio to it as
 * an asset whose id names its width and height, such as imgly_crop_16_9 for 16 by 9.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the crop aspects that the transform tool's aspect list (UiConfigAspect) names.
 */
public final class EffectConfigLoader {
  /**
   * Adds the free crop, then one fixed and three flippable ratios with their turned variants.
   */
  public static void registerEffects(SettingsHolderInterface settingsHolder) {
    ConfigMap<CropAspectAsset> config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(CropAspectAsset.class);
    config.add(CropAspectAsset.FREE);
    // The square ratio passes false as the last argument and every other ratio passes true; each
    // turned ratio, such as 9:16, is still added as its own asset.
    config.add(new CropAspectAsset("imgly_crop_1_1", 1, 1, false));
    config.add(new CropAspectAsset("imgly_crop_16_9", 16, 9, true));
    config.add(new CropAspectAsset("imgly_crop_9_16", 9, 16, true));
    config.add(new CropAspectAsset("imgly_crop_4_3", 4, 3, true));
    config.add(new CropAspectAsset("imgly_crop_3_4", 3, 4, true));
    config.add(new CropAspectAsset("imgly_crop_3_2", 3, 2, true));
    config.add(new CropAspectAsset("imgly_crop_2_3", 2, 3, true));
  }
}
