package app.build;

/**
 * Build configuration constants
 */
public final class BuildConfig {
    /**
     * The application id
     */
    public static final String APPLICATION_ID = "net.niuxiaoer.device_identity";

    /**
     * The build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Whether this is a debug build
     */
    public static final boolean DEBUG = false;
}
