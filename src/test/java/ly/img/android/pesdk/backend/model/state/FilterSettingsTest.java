/*
 * Checks that FilterSettings.setIntensity clamps its value to the range 0 to 1: 0.4 stays 0.4, 1.3
 * becomes 1 and -0.2 becomes 0, each compared with zero tolerance.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {

  @Test
  public void intensityIsClampedToZeroToOne() {
    FilterSettings settings = new FilterSettings();
    settings.setIntensity(0.4f);
    assertEquals(0.4f, settings.getIntensity(), 0f);
    settings.setIntensity(1.3f);
    assertEquals(1f, settings.getIntensity(), 0f);
    settings.setIntensity(-0.2f);
    assertEquals(0f, settings.getIntensity(), 0f);
  }
}
