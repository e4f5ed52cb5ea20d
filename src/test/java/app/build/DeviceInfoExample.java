/*
 * Prints DeviceInfo's values instead of asserting them, so they can be inspected on the JVM host.
 * It first sets http.agent, only when it is missing, so that the user agent has a value.
 */
package app.build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the device's identity through DeviceInfo and prints it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExample {
  @Test
  public void run() {
    // A device's runtime sets http.agent; the JVM host does not.
    if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    DeviceInfo info = new DeviceInfo(RuntimeEnvironment.getApplication());
    // init runs before any getter is read.
    info.init();
    System.out.println("Android ID: " + info.getAndroidId());
    System.out.println("IMEI: '" + info.getImei() + "' (none without READ_PHONE_STATE)");
    System.out.println("OAID: '" + info.getOaid() + "' (unsupported)");
    System.out.println("User agent: " + info.getUserAgent());
  }
}
