package ly.img.android;

import app.assets.AssetPreloader;
import com.dradazo.app.BuildConfig;

/**
 * Loaded by name by SdkContext.initialize: the editor's start and version.
 */
public final class PESDKInit {
    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

    /**
     * Registers the tools of the build once, at the start of the SDK; their assets are registered
     * into each new settings list (ToolRegistrations, through EventAccessorRegistry.register).
     */
    public static void init() {
        AssetPreloader.loadAll();
    }
}
