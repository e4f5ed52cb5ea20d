/*
 * Compile-time constants for a release, non-debug build and the package name string.
 */
package app.splash;

public final class PluginConfig {
  public static final String buildType = "release";

  public static final boolean debug = false;

  public static final String packageName = "net.jonhanson.flutter_native_splash";
}
