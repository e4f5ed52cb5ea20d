/*
 * Checks that both wxapi callback activities are declared exported under the app's package, then
 * starts each with a bare intent and expects it to finish at once with a cancelled result.
 */
package com.dradazo.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivitiesTest {

  @Test
  public void bothCallbackActivitiesAreDeclaredUnderTheAppIdAndEndOnTheirCallback() throws Exception {
    PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    for (Class<? extends Activity> type : new Class[] {WXEntryActivity.class, WXPayEntryActivity.class}) {
      ComponentName component = new ComponentName("com.dradazo.app", "com.dradazo.app.wxapi." + type.getSimpleName());
      // Exported lets another app start the activity by this explicit component; getActivityInfo
      // throws NameNotFoundException if the manifest does not declare it.
      assertTrue(packageManager.getActivityInfo(component, 0).exported);

      Intent callback = new Intent().setComponent(component);
      // create() runs only onCreate, so finishing and RESULT_CANCELED must come from that step
      // alone, with no callback data in the intent.
      Activity activity = Robolectric.buildActivity(type, callback).create().get();
      assertTrue(activity.isFinishing());
      assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
  }
}
