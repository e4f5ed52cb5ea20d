package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.geometry.TransformMatrix;
import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TransformSettingsTest {

  private TransformSettings settings;

  private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
    assertEquals(left, rect.left, 0.01f);
    assertEquals(top, rect.top, 0.01f);
    assertEquals(right, rect.right, 0.01f);
    assertEquals(bottom, rect.bottom, 0.01f);
  }

  private RectF crop() {
    MultiRect rect = settings.obtainCropRect();
    RectF copy = new RectF(rect);
    rect.recycle();
    return copy;
  }

  @Before
  public void setUp() {
    SdkContext.setAppContext(RuntimeEnvironment.getApplication());
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
    LoadState loadState = stateHandler.getStateModel(LoadState.class);
    // A 512 x 512 image: the shared LUT table.
    loadState.setImageSource(ImageSource.create(R.drawable.imgly_lut_identity));
    settings = stateHandler.getStateModel(TransformSettings.class);
    settings.onSourceInfo(loadState);
  }

  @Test
  public void cropFollowsTheAspectAndTurnsWithTheImage() {
    // The first crop is the whole image.
    assertRect(0, 0, 512, 512, crop());

    // A fixed ratio fits the largest rect of that ratio, centred.
    settings.setAspectConfig(new CropAspectAsset("imgly_crop_16_9", 16, 9, true));
    assertRect(0, 112, 512, 400, crop());

    // A quarter turn turns the crop around its centre.
    settings.rotateClockwise();
    assertEquals(90, settings.getOrientationAngle());
    assertRect(112, 0, 400, 512, crop());

    // The whole rotation keeps the orientation and moves the straighten angle.
    settings.setRotation(100f);
    assertEquals(10f, settings.getStraightenAngle(), 0f);

    // Reset undoes turn, straighten and flip, and fits the aspect again.
    settings.flipHorizontal();
    assertTrue(settings.isHorizontalFlipped());
    settings.resetCrop();
    assertEquals(0, settings.getOrientationAngle());
    assertEquals(0f, settings.getRotation(), 0f);
    assertFalse(settings.isHorizontalFlipped());
    assertRect(0, 112, 512, 400, crop());

    // Back to a free crop: the whole image again, in the default crop colour.
    settings.setAspectConfig(CropAspectAsset.FREE);
    assertRect(0, 0, 512, 512, crop());
    assertEquals(CropAspectAsset.DEFAULT_COLOR, settings.getAspectConfig().getColor());
  }

  @Test
  public void imageTransformationTurnsAndMirrorsAroundTheCropCentre() {
    settings.setCropRect(new RectF(100, 100, 300, 200));
    settings.rotateClockwise();
    settings.flipHorizontal();

    TransformMatrix matrix = settings.obtainImageTransformation();
    float[] points = {200, 150, 210, 150};
    matrix.mapPoints(points);
    matrix.recycle();
    // The centre stays; a point right of it turns to below it, which the flip keeps.
    assertEquals(200, points[0], 0.01f);
    assertEquals(150, points[1], 0.01f);
    assertEquals(200, points[2], 0.01f);
    assertEquals(160, points[3], 0.01f);
  }
}
