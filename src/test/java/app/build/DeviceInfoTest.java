/*
 * Checks DeviceInfo against values seeded in the Robolectric environment: an ANDROID_ID put into
 * the secure settings and the http.agent system property come back unchanged, while IMEI and OAID
 * read as empty strings.
 */
package app.build;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

  @Test
  public void readsTheAndroidIdAndUserAgentAndGivesNoImeiWithoutPermissionNorAnUnsupportedOaid() {
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");

    DeviceInfo info = new DeviceInfo(app);
    // The setting and the property are both set before init, which then reads them.
    info.init();
    assertEquals("9774d56d682e549c", info.getAndroidId());
    assertEquals("", info.getImei());
    assertEquals("", info.getOaid());
    assertEquals("Dalvik/2.1.0 (Linux; U; Android 15)", info.getUserAgent());
  }
}
