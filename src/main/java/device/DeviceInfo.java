/*
 * Exposes a constant about the device's Android level, and the private constructor prevents
 * instances.
 */
package device;

import android.os.Build;

/**
 * What the Android version of the device offers.
 */
public final class DeviceInfo {

  /**
   * True below Android 4.0 (Ice Cream Sandwich).
   */
  public static final boolean HAS_PRE_ICE_CREAM = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

  private DeviceInfo() {
  }
}
