/*
 * Checks in the legacy graphics mode that a LUT filter asset loads its 512 x 512 identity table as
 * 8 x 8 tiles and that the listed ids belong to the expected classes.
 */
package ly.img.android.pesdk.assets.filter.basic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LutFilterTest {

  @Before
  public void setUp() {
    // Set before any filter asset loads its table bitmap.
    SdkContext.setAppContext(RuntimeEnvironment.getApplication());
  }

  @Test
  public void lutFilterReadsTheSharedIdentityTable() {
    LutColorFilterAsset filter = new ColorFilterAssetBW();
    assertEquals("imgly_lut_bw", filter.getId());

    Bitmap lut = filter.getLutBitmap();
    assertEquals(512, lut.getWidth());
    assertEquals(512, lut.getHeight());
    // Eight by eight tiles of 64 pixels fill 512 pixels and give 64 blue levels, one per tile.
    assertEquals(8, filter.getHorizontalTiles());
    assertEquals(8, filter.getVerticalTiles());

    // Blue level 10 is tile x 2, y 1; inside a tile x is red and y is green, each in 64 steps.
    int pixel = lut.getPixel(2 * 64 + 63, 64 + 21);
    // At x 63 inside the tile red is 63 * 255 / 63 = 255; with integer division green is 21 * 255
    // / 63 = 85 and blue 10 * 255 / 63 = 40.
    assertEquals(255, Color.red(pixel));
    assertEquals(21 * 255 / 63, Color.green(pixel));
    assertEquals(10 * 255 / 63, Color.blue(pixel));
  }

  @Test
  public void theListedClamFilterIsTheGlamClass() {
    assertEquals("imgly_lut_clam", new ColorFilterAssetGlam().getId());
  }
}
