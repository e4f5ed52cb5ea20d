/*
 * Initializes SdkContext from an activity and checks the product flags, the feature check, the
 * version string and the stored context. It then enables a built product again and requires a
 * second initialize to pass.
 */
package app.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.dradazo.app.BuildConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkContextTest {

  @Test
  public void initializePassesItsProductChecksForTheBuiltProductsAndRunsTheStart() {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    SdkContext.initialize(activity);

    // Both parts are built, so both products are enabled and every check agrees.
    assertTrue(SdkContext.isProductEnabled(ProductType.PESDK));
    assertTrue(SdkContext.isProductEnabled(ProductType.VESDK));
    assertTrue(SdkContext.hasFeature(ProductType.VESDK, FeatureFlag.TRIM));
    // PESDKInit was loaded by name, and an activity is never kept as the context.
    assertEquals(BuildConfig.VERSION_NAME, SdkContext.getVersionString());
    // The stored context must be the Application, even though an activity was passed in.
    assertTrue(SdkContext.getContext() instanceof Application);

    // Enabling a product that is built changes nothing, so a later call passes again.
    SdkContext.enableProduct(ProductType.VESDK);
    // This second initialize must not throw after the repeated enableProduct call.
    SdkContext.initialize(activity);
  }
}
