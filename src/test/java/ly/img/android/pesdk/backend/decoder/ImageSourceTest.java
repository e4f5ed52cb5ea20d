/*
 * Tests ImageSource on files written during the test: format detection, size, region reads at a
 * sample size, fitting into bounds, EXIF rotation and failure on missing or non-image data. The
 * recording region-decoder shadow stores every rect asked for in a static list that setUp clears,
 * and lastRegion reads its newest entry, so each region assertion must follow the getBitmap call
 * that caused it.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.types.ImageSignature;

import app.sdkcore.SdkContext;
import com.dradazo.app.R;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;

/**
 * Runs in the LEGACY graphics mode: sizes are real, pixels are not, so a region is checked by the
 * rect the region decoder is asked for and a turn by the matrix the bitmap is made with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageSourceTest.RecordingRegionDecoder.class)
public class ImageSourceTest {

  /**
   * The legacy region decoder, also for the stream overload that SDK 31+ makes native (else null, and
   * the decoder falls back to cropping the whole image), keeping the regions read; each is a blank
   * bitmap of the region's size.
   */
  @Implements(BitmapRegionDecoder.class)
  public static class RecordingRegionDecoder extends ShadowBitmapRegionDecoder {
    /**
     * Static so shadow instances and tests share it; it outlives a test unless setUp clears it.
     */
    static final List<Rect> regions = new ArrayList<>();

    @Implementation
    protected static BitmapRegionDecoder nativeNewInstance(InputStream in, byte[] storage) throws IOException {
      // Routes the native stream factory to Robolectric's legacy newInstance, not shareable, so a
      // region decoder exists on every SDK level.
      return ShadowBitmapRegionDecoder.newInstance(in, false);
    }

    @Implementation
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
      // Copied so a later change to the caller's rect cannot alter what was recorded.
      regions.add(new Rect(rect));
      return super.decodeRegion(rect, options);
    }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() {
    SdkContext.initialize(RuntimeEnvironment.getApplication());
    // As on a device, data that is no image decodes to nothing (not to a 100 x 100 stand-in).
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    // Regions left from an earlier test would otherwise make lastRegion return a stale rect.
    RecordingRegionDecoder.regions.clear();
  }

  /** Writes a (blank) width x height image. */
  public static File writeImage(File file, Bitmap.CompressFormat format, int width, int height) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Pixels stay blank, since only size and encoded format are checked; quality 95 matters for
      // JPEG and is ignored by PNG.
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 95, out);
    }
    return file;
  }

  public static File writeJpegRotated90(File file, int width, int height) throws IOException {
    writeImage(file, Bitmap.CompressFormat.JPEG, width, height);
    // Only the orientation tag changes; the stored pixels stay width x height, so the image reads
    // as turned a quarter clockwise.
    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    return file;
  }

  private static Rect lastRegion() {
    // Throws if no region has been recorded yet.
    return RecordingRegionDecoder.regions.get(RecordingRegionDecoder.regions.size() - 1);
  }

  @Test
  public void regionAtSampleSizeHasTheRegionsSizeAndIsReadFromIt() throws IOException {
    ImageSource source = ImageSource.create(writeImage(folder.newFile("a.png"), Bitmap.CompressFormat.PNG, 400, 300));
    assertEquals(ImageFileFormat.PNG, source.getImageFormat());
    assertEquals(new ImageSize(400, 300), source.getSize());

    // The right half at a power of two: read from the right half, half the size.
    Bitmap half = source.getBitmap(MultiRect.obtainRect(200f, 0f, 400f, 300f), 2);
    // Sample size 2 halves the 200 x 300 region to 100 x 150.
    assertEquals(new Rect(200, 0, 400, 300), lastRegion());
    assertEquals(100, half.getWidth());
    assertEquals(150, half.getHeight());

    // A sample size the decoder can only round down still gives the exact size.
    Bitmap third = source.getBitmap(MultiRect.obtainRect(0f, 0f, 150f, 300f), 3);
    // 150 x 300 at sample size 3 is 50 x 100, while the region read is still the full requested
    // rect.
    assertEquals(50, third.getWidth());
    assertEquals(100, third.getHeight());
    assertEquals(new Rect(0, 0, 150, 300), lastRegion());

    // Fitted into bounds, the whole image keeps its aspect.
    Bitmap fitted = source.getBitmap(100, 100, true);
    // The scale is min(100 / 400, 100 / 300) = 0.25, so 400 x 300 fits as 100 x 75.
    assertEquals(100, fitted.getWidth());
    assertEquals(75, fitted.getHeight());
  }

  @Test
  public void partOfTheImageDrawnIntoBoundsIsCutFromThem() throws IOException {
    ImageSource source = ImageSource.create(writeImage(folder.newFile("c.png"), Bitmap.CompressFormat.PNG, 400, 300));
    // The image drawn at half size into 200 x 150 bounds; their right half is the image's right half.
    Bitmap part = source.getBitmap(new RectF(0, 0, 200, 150), new RectF(100, 0, 200, 150));
    // Bounds of 200 x 150 scale the image by 0.5, so the part from x 100 to 200 maps back to image
    // x 200 to 400 at full height, and is returned at bounds scale, 100 x 150.
    assertEquals(100, part.getWidth());
    assertEquals(150, part.getHeight());
    assertEquals(new Rect(200, 0, 400, 300), lastRegion());
  }

  @Test
  public void jpegReportsItsExifRotationAndTurnsOnceFixed() throws IOException {
    ImageSource source = ImageSource.create(writeJpegRotated90(folder.newFile("b.jpg"), 80, 40));
    assertEquals(ImageFileFormat.JPEG, source.getImageFormat());
    assertEquals(new ImageSize(80, 40), source.getSize());
    // Orientation 6 is reported as 90 degrees while getSize still gives the stored 80 x 40.
    assertEquals(90, source.getRotation());

    source.fixExifRotation();
    Decoder decoder = source.getDecoder();
    // After fixExifRotation the decoder reports the turned size, sides swapped.
    assertEquals(new ImageSize(40, 80), decoder.getSize());
    // Turned a quarter clockwise: the stored x axis points down.
    Bitmap whole = source.getBitmap();
    assertEquals(40, whole.getWidth());
    assertEquals(80, whole.getHeight());
    float[] xAxis = {1, 0};
    // The creation matrix maps the unit x vector (1, 0) to (0, 1), which points down in screen
    // coordinates: a 90 degree clockwise turn.
    shadowOf(whole).getCreatedFromMatrix().mapVectors(xAxis);
    assertEquals(0, xAxis[0], 1e-6);
    assertEquals(1, xAxis[1], 1e-6);
    // A region of the turned image is read from the matching part of the stored one: its bottom is the right half.
    Bitmap bottom = source.getBitmap(MultiRect.obtainRect(0f, 40f, 40f, 80f), 1);
    assertEquals(40, bottom.getWidth());
    // Turning the stored 80 x 40 image clockwise makes turned y equal stored x and turned x equal
    // 40 minus stored y, so turned rows 40 to 80 come from stored columns 40 to 80, rows 0 to 40.
    assertEquals(new Rect(40, 0, 80, 40), lastRegion());
  }

  @Test
  public void resourceImageDecodesAtItsStoredSizeAndReadsBackThroughItsUri() {
    ImageSource source = ImageSource.create(R.drawable.border_frame_1_bot);
    assertEquals(ImageFileFormat.PNG, source.getImageFormat());
    // Decoded at the stored 32 x 8; fitting into 16 x 16 takes scale 0.5 and gives 16 x 4.
    assertEquals(new ImageSize(32, 8), source.getSize());
    Bitmap fitted = source.getBitmap(16, 16, true);
    assertEquals(16, fitted.getWidth());
    assertEquals(4, fitted.getHeight());
    // PNG data is handed on as it is stored, read through the resource's uri.
    byte[] png = Base64.decode(source.getAsBase64(), Base64.DEFAULT);
    // Twelve header bytes are enough for ImageSignature to tell the format.
    assertEquals(ImageSignature.PNG, ImageSignature.fromHeader(Arrays.copyOf(png, 12)));
  }

  @Test
  public void missingOrUnreadableFilesAreNoSupportedImage() throws IOException {
    ImageSource missing = ImageSource.create(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
    // A missing file gives no format, zero size and a null bitmap rather than an exception.
    assertEquals(ImageFileFormat.UNSUPPORTED, missing.getImageFormat());
    assertFalse(missing.isSupportedImage());
    assertTrue(missing.getSize().isZero());
    assertNull(missing.getBitmap(10, 10, true));

    File text = folder.newFile("notes.txt");
    try (FileOutputStream out = new FileOutputStream(text)) {
      out.write("just some words".getBytes());
    }
    ImageSource unreadable = ImageSource.create(text);
    // An unknown header counts as JPEG, which then fails to decode.
    assertEquals(ImageFileFormat.JPEG, unreadable.getImageFormat());
    // So isSupportedImage is false even though getImageFormat names a format.
    assertFalse(unreadable.isSupportedImage());
  }
}
