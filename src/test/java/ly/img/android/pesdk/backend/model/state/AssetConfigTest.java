/*
 * Checks that AssetConfig files each asset under its own class, finds it there by id, and keeps
 * order and fields through a Parcel round trip. Each test builds a fresh AssetConfig, fills it
 * with addAsset or by adding to the map that getAssetMap returns, and reads it back with getAsset.
 * The ids helper turns a walk over one class's map into a list of ids, so order and duplicates can
 * be compared as one string. setUp gives SdkContext the Robolectric application before each test.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editor.types.BlendMode;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;

@RunWith(RobolectricTestRunner.class)
public class AssetConfigTest {

  @Before
  public void setUp() {
    SdkContext.setAppContext(RuntimeEnvironment.getApplication());
  }

  /**
   * Collects ids in the iteration order of the given assets and keeps duplicates, so a map such as
   * screen, overlay, screen prints as "[screen, overlay, screen]".
   */
  private static ArrayList<String> ids(Iterable<? extends AbstractAsset> assets) {
    ArrayList<String> ids = new ArrayList<>();
    for (AbstractAsset asset : assets) {
      ids.add(asset.getId());
    }
    return ids;
  }

  @Test
  public void assetsAreFoundByTheirConfigTypeAndId() {
    AssetConfig config = new AssetConfig();
    BlendModeAsset screen = new BlendModeAsset("screen", BlendMode.SCREEN);
    CropAspectAsset square = new CropAspectAsset("imgly_crop_1_1", 1, 1, false);
    // One varargs call sends each asset to the map of its own class, so a BlendModeAsset, a
    // CropAspectAsset and the shared FilterAsset.NONE end up in three separate maps.
    config.addAsset(screen, square, FilterAsset.NONE);

    assertSame(screen, config.getAsset(BlendModeAsset.class, "screen"));
    assertSame(square, config.getAsset(CropAspectAsset.class, "imgly_crop_1_1"));
    assertSame(FilterAsset.NONE, config.getAsset(FilterAsset.class, FilterAsset.NONE_FILTER_ID));
    // An id is looked up only among the assets of the asked type.
    assertNull(config.getAsset(CropAspectAsset.class, "screen"));
    assertNull(config.getAsset(BlendModeAsset.class, "multiply"));

    // Of assets sharing an id, as a layout and its legacy version do, the first is found.
    BlendModeAsset otherScreen = new BlendModeAsset("screen", BlendMode.LIGHTEN);
    // add returns the map, so the calls chain; the second "screen" is appended after "overlay" and
    // does not replace the first one.
    config.getAssetMap(BlendModeAsset.class).add(new BlendModeAsset("overlay", BlendMode.OVERLAY)).add(otherScreen);
    assertSame(screen, config.getAsset(BlendModeAsset.class, "screen"));
    assertEquals("[screen, overlay, screen]", ids(config.getAssetMap(BlendModeAsset.class)).toString());

    // Once the first instance is removed, the lookup reaches the later asset with the same id.
    config.getAssetMap(BlendModeAsset.class).remove(screen);
    assertSame(otherScreen, config.getAsset(BlendModeAsset.class, "screen"));
  }

  @Test
  public void theLibrarySurvivesAParcel() {
    AssetConfig config = new AssetConfig();
    config.addAsset(new BlendModeAsset("screen", BlendMode.SCREEN), new BlendModeAsset("darken", BlendMode.DARKEN),
        new CropAspectAsset("imgly_crop_16_9", 16, 9, true));

    Parcel parcel = Parcel.obtain();
    config.writeToParcel(parcel, 0);
    // Rewinds the parcel to its start, because createFromParcel reads from the current position,
    // which is the end of the written data.
    parcel.setDataPosition(0);
    AssetConfig restored = AssetConfig.CREATOR.createFromParcel(parcel);
    parcel.recycle();

    // The parcel keeps the order within one class and the fields of each asset, here the DARKEN
    // mode and the height 9 of the 16 x 9 aspect.
    assertEquals("[screen, darken]", ids(restored.getAssetMap(BlendModeAsset.class)).toString());
    assertEquals(BlendMode.DARKEN, restored.getAsset(BlendModeAsset.class, "darken").getMode());
    assertEquals(9, restored.getAsset(CropAspectAsset.class, "imgly_crop_16_9").getHeight());
  }
}
