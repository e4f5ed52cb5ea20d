/*
 * Runs the whole photo export from a loaded source file to an output file and checks the result by
 * decoding it: the format, a pixel size equal to the crop, which EXIF tags survive, and an
 * orientation written as upright. Each test calls load to write and load a 160 x 120 source, sets
 * a crop and possibly an exif mode, then calls export, which points PhotoEditorSaveSettings at the
 * output and drives EditorSaveState until the render listener reports a Uri or the GL thread dies.
 * The main looper is idled after loading and in every wait step so that work posted there can run.
 */
package ly.img.android.pesdk.backend.operator.rox.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import app.editor.types.ExportFormat;
import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import image.codec.ExifWriter.ExifTag;
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyNothing;
import ly.img.android.pesdk.backend.exif.modes.ExifModeWhiteListCopy;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import gldevice.ShadowCutPngBitmapFactory;

/**
 * The edited photo is exported to the file the save settings name, as PNG or JPEG, at the size of
 * its crop; the JPEG keeps the EXIF tags the exif mode lets through, upright.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCutPngBitmapFactory.class)
public class PhotoExportTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A Robolectric activity, needed by SdkContext.initialize and by the export calls.
   */
  private Activity activity;
  private StateHandler stateHandler;

  @Before
  public void setUp() throws IOException {
    // get() returns the activity without taking it through its lifecycle.
    activity = Robolectric.buildActivity(Activity.class).get();
    SdkContext.initialize(activity);
    // As on a device, data that is no image decodes to nothing (not to a 100 x 100 stand-in).
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
  }

  /** Loads a 160 x 120 photo; a JPEG one comes from a camera that was turned on its side. */
  private void load(Bitmap.CompressFormat format) throws IOException {
    File source = folder.newFile("source");
    Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
    // The image is filled with one colour; the quality of 90 matters for JPEG only, since PNG
    // ignores it.
    bitmap.eraseColor(0xFF336699);
    try (FileOutputStream out = new FileOutputStream(source)) {
      bitmap.compress(format, 90, out);
    }
    // Only JPEG gets EXIF: a make and a model to test filtering, and orientation 6, which EXIF
    // defines as a 90 degree clockwise turn.
    if (format == Bitmap.CompressFormat.JPEG) {
      ExifInterface exif = new ExifInterface(source.getPath());
      exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
      exif.setAttribute(ExifInterface.TAG_MODEL, "Camera 1");
      exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
      exif.saveAttributes();
    }
    stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(source));
    // loadSource reads the Uri just set, and idling the main looper then runs whatever the load
    // posted there.
    stateHandler.getStateModel(LoadState.class).loadSource();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Exports to {@code output} as the editor's save does, without a preview: the export chain renders
   * on the GL thread until the saver is done. Returns the error that ended the GL thread, if any.
   */
  private Throwable export(File output, ExportFormat format) throws Exception {
    PhotoEditorSaveSettings saveSettings = stateHandler.getStateModel(PhotoEditorSaveSettings.class);
    // The output is given as a file Uri; at the end, export compares it with the Uri the saver
    // reports.
    saveSettings.setOutputToUserUri(Uri.fromFile(output));
    saveSettings.setExportFormat(format);
    EditorSaveState saveState = stateHandler.getStateModel(EditorSaveState.class);
    AtomicReference<Throwable> error = new AtomicReference<>();
    AtomicReference<Uri> result = new AtomicReference<>();
    // An exception on the GL thread is recorded here instead of ending the run, so a failed export
    // also ends the wait loop below.
    ThreadUtils.getGlThread().setUncaughtExceptionHandler((thread, e) -> error.set(e));
    // exportToFile takes two callbacks that return kotlin.Unit; the second starts the rendering,
    // and its listener keeps only the output Uri, which ends the wait.
    saveState.exportToFile(activity, () -> kotlin.Unit.INSTANCE, () -> {
      saveState.startRendering(activity, (handler, sourceUri, outputUri) -> result.set(outputUri), null);
      return kotlin.Unit.INSTANCE;
    });
    // Polls every 10 ms, idling the main looper each time, and fails after 1000 tries (about 10 s
    // plus the idling) if neither a result nor an error arrives.
    for (int wait = 0; result.get() == null && error.get() == null; wait++) {
      if (wait > 1000) fail("the export does not end");
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // On success the reported Uri must be the requested one; on failure the caller checks the
    // returned Throwable.
    if (error.get() == null) assertEquals(Uri.fromFile(output), result.get());
    return error.get();
  }

  /**
   * Decodes the whole file, asserting that it is an image, and returns the options, which the
   * decode fills with outWidth, outHeight and outMimeType.
   */
  private static BitmapFactory.Options decode(File file) throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    try (FileInputStream in = new FileInputStream(file)) {
      assertNotNull(BitmapFactory.decodeStream(in, null, options));
    }
    return options;
  }

  @Test
  public void pngHasTheSizeOfTheCrop() throws Exception {
    load(Bitmap.CompressFormat.PNG);
    // The crop 10..110 by 20..100 is 100 x 80, the size the PNG must have.
    stateHandler.getStateModel(TransformSettings.class).setCropRect(new RectF(10, 20, 110, 100));
    File output = new File(folder.getRoot(), "out.png");
    assertNull(export(output, ExportFormat.IMAGE_PNG));

    BitmapFactory.Options image = decode(output);
    assertEquals("image/png", image.outMimeType);
    assertEquals(100, image.outWidth);
    assertEquals(80, image.outHeight);
  }

  @Test
  public void jpegInTilesKeepsTheTagsOfItsExifMode() throws Exception {
    load(Bitmap.CompressFormat.JPEG);
    stateHandler.getStateModel(TransformSettings.class).setCropRect(new RectF(0, 0, 100, 70));
    // The white list lets only the model and the orientation tags through from the source.
    stateHandler.getStateModel(PhotoEditorSaveSettings.class).setExifMode(new ExifModeWhiteListCopy(new HashSet<>(Arrays.asList(ExifTag.MODEL, ExifTag.ORIENTATION))));
    File output = new File(folder.getRoot(), "out.jpg");
    assertNull(export(output, ExportFormat.IMAGE_JPEG));

    BitmapFactory.Options image = decode(output);
    assertEquals("image/jpeg", image.outMimeType);
    assertEquals(100, image.outWidth);
    assertEquals(70, image.outHeight);
    ExifInterface exif = new ExifInterface(output.getPath());
    assertEquals("Camera 1", exif.getAttribute(ExifInterface.TAG_MODEL));
    // The make is not in the white list, so it is dropped.
    assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
    // The orientation is written as 1, normal, because the pixels are stored upright; the source's
    // 6 is not copied as it stands.
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }

  @Test
  public void smallJpegIsEncodedWhole() throws Exception {
    load(Bitmap.CompressFormat.JPEG);
    // A 40 x 30 crop; ExifModeCopyNothing drops every tag of the source.
    stateHandler.getStateModel(TransformSettings.class).setCropRect(new RectF(20, 20, 60, 50));
    stateHandler.getStateModel(PhotoEditorSaveSettings.class).setExifMode(new ExifModeCopyNothing());
    File output = new File(folder.getRoot(), "small.jpg");
    assertNull(export(output, ExportFormat.IMAGE_JPEG));

    BitmapFactory.Options image = decode(output);
    assertEquals(40, image.outWidth);
    assertEquals(30, image.outHeight);
    ExifInterface exif = new ExifInterface(output.getPath());
    assertNull(exif.getAttribute(ExifInterface.TAG_MODEL));
    // Even with nothing copied, an orientation is written, and it is 1.
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }

  @Test
  public void exportToAPlaceThatCannotBeWrittenFails() throws Exception {
    load(Bitmap.CompressFormat.PNG);
    stateHandler.getStateModel(TransformSettings.class).setCropRect(new RectF(0, 0, 160, 120));
    // The folder "missing" is never created, so the output file cannot be opened.
    Throwable error = export(new File(folder.getRoot(), "missing/out.png"), ExportFormat.IMAGE_PNG);
    // The assert message shows the error itself, or "null" when the export did not fail.
    assertTrue(String.valueOf(error), error instanceof FileNotFoundException);
    // The GL thread ended with the error, before the export's own unlock.
    ThreadUtils.unlockRenderThread();
  }
}
