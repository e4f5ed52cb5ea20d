/*
 * Checks how LoadState turns the Uri from LoadSettings into an image source. A readable photo
 * gives the type IMAGE, its upright size and its EXIF rotation; a missing file or a file that is
 * no image gives BROKEN. The load helper sets the Uri and then calls loadSource on the same
 * handler's LoadState, so every call reuses and overwrites one state model. Image files come from
 * the ImageSourceTest writers and go into a TemporaryFolder that JUnit clears after each test. The
 * last test goes through the ready callback instead of loadSource and polls until a source set
 * late has been loaded.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.decoder.ImageSourceTest;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LoadStateTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler stateHandler;

  @Before
  public void setUp() {
    SdkContext.initialize(RuntimeEnvironment.getApplication());
    // As on a device, data that is no image decodes to nothing (not to a 100 x 100 stand-in).
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
  }

  private LoadState load(File file) {
    // The Uri is set first, and loadSource is then called on LoadState of the same handler.
    stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
    LoadState loadState = stateHandler.getStateModel(LoadState.class);
    loadState.loadSource();
    return loadState;
  }

  @Test
  public void photoGivesAnImageSourceWithTheFilesSizeAndExifRotation() throws IOException {
    // A 60 x 40 PNG has no EXIF orientation, so its rotation is 0 and its size is the size it was
    // written with.
    LoadState png = load(ImageSourceTest.writeImage(folder.newFile("a.png"), Bitmap.CompressFormat.PNG, 60, 40));
    assertEquals(LoadState.SourceType.IMAGE, png.getSourceState());
    assertEquals(new ImageSize(60, 40), png.getSourceSize());
    assertEquals(0, png.getImageSource().getRotation());

    // The photo is shown upright: stored 80 x 40 with a quarter turn, it is 40 x 80.
    LoadState jpeg = load(ImageSourceTest.writeJpegRotated90(folder.newFile("b.jpg"), 80, 40));
    assertEquals(LoadState.SourceType.IMAGE, jpeg.getSourceState());
    assertEquals(new ImageSize(40, 80), jpeg.getSourceSize());
    assertEquals(90, jpeg.getImageSource().getRotation());
  }

  @Test
  public void missingOrUnsupportedFileEndsBroken() throws IOException {
    // The folder exists, but missing.jpg is never created there, so the Uri points to no file.
    LoadState missing = load(new File(folder.getRoot(), "missing.jpg"));
    assertEquals(LoadState.SourceType.BROKEN, missing.getSourceState());
    assertNull(missing.getImageSource());
    assertTrue(missing.isSourceUnsupported());

    File text = folder.newFile("notes.txt");
    try (FileOutputStream out = new FileOutputStream(text)) {
      out.write("just some words".getBytes());
    }
    // The text file exists and can be read but holds no image, so the load also ends BROKEN.
    assertEquals(LoadState.SourceType.BROKEN, load(text).getSourceState());
  }

  @Test
  public void sourceSetAfterTheEditorIsReadyIsStillLoaded() throws Exception {
    LoadState loadState = stateHandler.getStateModel(LoadState.class);
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    // Marking the editor ready before any source is set makes the first load run without a source.
    showState.markReady();
    loadState.onEditorShowStateReady(showState);

    stateHandler.getStateModel(LoadSettings.class).setSource(
        Uri.fromFile(ImageSourceTest.writeImage(folder.newFile("late.png"), Bitmap.CompressFormat.PNG, 60, 40)));
    // The editor asks again once the source is set; the first load, without a source, must not block it.
    for (int i = 0; i < 100 && loadState.getSourceState() != LoadState.SourceType.IMAGE; i++) {
      loadState.onEditorShowStateReady(showState);
      Thread.sleep(50);
    }
    assertEquals(LoadState.SourceType.IMAGE, loadState.getSourceState());
  }
}
