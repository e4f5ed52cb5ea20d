package app.assets;

import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers FrameAsset.NONE_FRAME in the same FrameAsset map that FrameConfigLoader fills with its four
 * patch frames.
 */
public final class DefaultFrameConfigLoader {

    /**
     * A null holder throws NullPointerException.
     */
    public static void registerDefaultFrame(SettingsHolderInterface settingsHolder) {
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(FrameAsset.class);
    config.add(FrameAsset.NONE_FRAME);
  }
}
