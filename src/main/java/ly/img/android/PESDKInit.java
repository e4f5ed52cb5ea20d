package ly.img.android;

import com.dradazo.app.BuildConfig;

/**
 * Loaded by name by SdkContext.initialize: the editor's start and version.
 */
public final class PESDKInit {
    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

    public static void init() {
    }
}
