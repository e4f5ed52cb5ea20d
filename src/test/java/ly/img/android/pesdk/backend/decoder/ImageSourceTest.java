package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() {
    SdkContext.initialize(RuntimeEnvironment.getApplication());
  }

  /** Writes a width x height image: red on the left half, blue on the right half. */
  public static File writeImage(File file, Bitmap.CompressFormat format, int width, int height) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(Color.RED);
    canvas.drawRect(0, 0, width / 2f, height, paint);
    paint.setColor(Color.BLUE);
    canvas.drawRect(width / 2f, 0, width, height, paint);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(format, 95, out);
    }
    return file;
  }

  public static File writeJpegRotated90(File file, int width, int height) throws IOException {
    writeImage(file, Bitmap.CompressFormat.JPEG, width, height);
    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    return file;
  }

  private static boolean isRed(int color) {
    return Color.red(color) > 200 && Color.blue(color) < 60;
  }

  private static boolean isBlue(int color) {
    return Color.blue(color) > 200 && Color.red(color) < 60;
  }

  @Test
  public void regionAtSampleSizeHasTheRegionsSizeAndPixels() throws IOException {
    ImageSource source = ImageSource.create(writeImage(folder.newFile("a.png"), Bitmap.CompressFormat.PNG, 400, 300));
    assertEquals(ImageFileFormat.PNG, source.getImageFormat());
    assertEquals(new ImageSize(400, 300), source.getSize());

    // The right half at a power of two: only blue pixels, half the size.
    Bitmap half = source.getBitmap(MultiRect.obtainRect(200f, 0f, 400f, 300f), 2);
    assertEquals(100, half.getWidth());
    assertEquals(150, half.getHeight());
    assertTrue(isBlue(half.getPixel(0, 0)));

    // A sample size the decoder can only round down still gives the exact size.
    Bitmap third = source.getBitmap(MultiRect.obtainRect(0f, 0f, 150f, 300f), 3);
    assertEquals(50, third.getWidth());
    assertEquals(100, third.getHeight());
    assertTrue(isRed(third.getPixel(49, 50)));

    // Fitted into bounds, the whole image keeps its aspect.
    Bitmap fitted = source.getBitmap(100, 100, true);
    assertEquals(100, fitted.getWidth());
    assertEquals(75, fitted.getHeight());
  }

  @Test
  public void partOfTheImageDrawnIntoBoundsIsCutFromThem() throws IOException {
    ImageSource source = ImageSource.create(writeImage(folder.newFile("c.png"), Bitmap.CompressFormat.PNG, 400, 300));
    // The image drawn at half size into 200 x 150 bounds; their right half is the image's blue half.
    Bitmap part = source.getBitmap(new RectF(0, 0, 200, 150), new RectF(100, 0, 200, 150));
    assertEquals(100, part.getWidth());
    assertEquals(150, part.getHeight());
    assertTrue(isBlue(part.getPixel(5, 75)));
  }

  @Test
  public void jpegReportsItsExifRotationAndTurnsOnceFixed() throws IOException {
    ImageSource source = ImageSource.create(writeJpegRotated90(folder.newFile("b.jpg"), 80, 40));
    assertEquals(ImageFileFormat.JPEG, source.getImageFormat());
    assertEquals(new ImageSize(80, 40), source.getSize());
    assertEquals(90, source.getRotation());

    source.fixExifRotation();
    Decoder decoder = source.getDecoder();
    assertEquals(new ImageSize(40, 80), decoder.getSize());
    // Turned a quarter clockwise, the red left half is on top.
    Bitmap whole = source.getBitmap();
    assertEquals(40, whole.getWidth());
    assertEquals(80, whole.getHeight());
    assertTrue(isRed(whole.getPixel(20, 10)));
    assertTrue(isBlue(whole.getPixel(20, 70)));
    // A region of the turned image is read from the matching part of the stored one.
    Bitmap bottom = source.getBitmap(MultiRect.obtainRect(0f, 40f, 40f, 80f), 1);
    assertEquals(40, bottom.getWidth());
    assertTrue(isBlue(bottom.getPixel(20, 20)));
  }

  @Test
  public void resourceImageDecodesAtItsStoredSizeAndReadsBackThroughItsUri() {
    ImageSource source = ImageSource.create(R.drawable.border_frame_1_bot);
    assertEquals(ImageFileFormat.PNG, source.getImageFormat());
    assertEquals(new ImageSize(32, 8), source.getSize());
    Bitmap fitted = source.getBitmap(16, 16, true);
    assertEquals(16, fitted.getWidth());
    assertEquals(4, fitted.getHeight());
    // PNG data is handed on as it is stored, read through the resource's uri.
    byte[] png = Base64.decode(source.getAsBase64(), Base64.DEFAULT);
    assertEquals(ImageSignature.PNG, ImageSignature.fromHeader(Arrays.copyOf(png, 12)));
  }

  @Test
  public void missingOrUnreadableFilesAreNoSupportedImage() throws IOException {
    ImageSource missing = ImageSource.create(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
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
    assertFalse(unreadable.isSupportedImage());
  }
}
