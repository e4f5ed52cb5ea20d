/*
 * Tests the EXIF transfer modes by exporting a fresh 20 x 10 JPEG with the metadata of a tagged 8
 * x 8 source and reading the result back with ExifInterface. export checks that the pixels come
 * from the new image, not the source, and sets orientation 1 on the mode first, so every mode must
 * write that orientation whatever the source holds. The modes differ in which source tags survive:
 * all, a white list, all but a black list, or none. One test builds a little-endian APP1 segment
 * by hand to check that byte order is read.
 */
package ly.img.android.pesdk.backend.exif.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import image.codec.ExifWriter.ExifTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExifModeTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Encodes a blank bitmap as JPEG in memory; only its size matters.
   */
  private static byte[] jpeg(int width, int height) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  /** A camera photo: make, model, rotated by 90°, taken at a time and place. */
  private File source() throws IOException {
    // An 8 x 8 source, so a wrong export size would show the source's pixels were copied instead
    // of the new image's.
    File file = folder.newFile("source.jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(jpeg(8, 8));
    }
    ExifInterface exif = new ExifInterface(file.getPath());
    exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
    exif.setAttribute(ExifInterface.TAG_MODEL, "Camera 1");
    // Orientation 6 is the EXIF code for a 90 degree clockwise turn.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
    exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09");
    exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
    // Rationals in degrees, minutes and seconds: 48° 30' N is 48.5 and 11° 15' W is -11.25.
    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,30/1,0/1");
    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "11/1,15/1,0/1");
    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
    exif.saveAttributes();
    return file;
  }

  /** The export of a 20 x 10 image with the EXIF of {@code source} as {@code mode} transfers it. */
  private ExifInterface export(ExifMode mode, boolean override, File source) throws IOException {
    // Written in place of the source's 6; every test expects 1 to read back.
    mode.putTag(ExifTag.ORIENTATION, (short) 1);
    File output = folder.newFile();
    try (FileInputStream sourceIn = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(output)) {
      // Source EXIF, new image data, destination and the override flag, in that order.
      mode.transferExif(sourceIn, new ByteArrayInputStream(jpeg(20, 10)), out, override);
    }
    BitmapFactory.Options size = new BitmapFactory.Options();
    // Reads only the header dimensions, not the pixels.
    size.inJustDecodeBounds = true;
    try (FileInputStream in = new FileInputStream(output)) {
      BitmapFactory.decodeStream(in, null, size);
    }
    assertEquals(20, size.outWidth);
    assertEquals(10, size.outHeight);
    return new ExifInterface(output.getPath());
  }

  @Test
  public void copyAllKeepsEveryTagAndResetsTheOrientation() throws IOException {
    ExifInterface exif = export(new ExifModeCopyAll(), true, source());
    assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
    assertEquals("Camera 1", exif.getAttribute(ExifInterface.TAG_MODEL));
    assertEquals("2024:05:06 07:08:09", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    assertEquals(2.8, exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0), 1e-9);
    float[] latLong = new float[2];
    assertTrue(exif.getLatLong(latLong));
    // The W reference makes the longitude negative.
    assertEquals("[48.5, -11.25]", Arrays.toString(latLong));
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }

  @Test
  public void whiteListKeepsOnlyTheListedTags() throws IOException {
    // The listed latitude keeps the source's rational string as written.
    ExifInterface exif = export(new ExifModeWhiteListCopy(new HashSet<>(Arrays.asList(ExifTag.MODEL, ExifTag.GPS_LATITUDE))), false, source());
    assertEquals("Camera 1", exif.getAttribute(ExifInterface.TAG_MODEL));
    assertEquals("48/1,30/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
    assertNull(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }

  @Test
  public void blackListDropsTheListedTags() throws IOException {
    ExifInterface exif = export(new ExifModeBlackListCopy(new HashSet<>(Arrays.asList(ExifTag.MAKE, ExifTag.GPS_LATITUDE, ExifTag.GPS_LONGITUDE))), false, source());
    assertEquals("Camera 1", exif.getAttribute(ExifInterface.TAG_MODEL));
    assertEquals("2024:05:06 07:08:09", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
    // getLatLong needs both latitude and longitude, so it fails with them dropped.
    assertFalse(exif.getLatLong(new float[2]));
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }

  @Test
  public void copyNothingWritesOnlyTheOrientation() throws IOException {
    // Even with override true, no source tag is copied.
    ExifInterface exif = export(new ExifModeCopyNothing(), true, source());
    assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
    assertNull(exif.getAttribute(ExifInterface.TAG_MODEL));
    assertNull(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }

  @Test
  public void readsLittleEndianExif() throws IOException {
    // IFD0 of an "II" TIFF: the make (ASCII, 6 bytes at offset 38) and the orientation 8.
    byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 52, 'E', 'x', 'i', 'f', 0, 0,
        'I', 'I', 42, 0, 8, 0, 0, 0, 2, 0,
        0x0F, 0x01, 2, 0, 6, 0, 0, 0, 38, 0, 0, 0,
        0x12, 0x01, 3, 0, 1, 0, 0, 0, 8, 0, 0, 0,
        0, 0, 0, 0, 'M', 'a', 'k', 'e', 'r', 0};
    byte[] image = jpeg(8, 8);
    File source = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(source)) {
      // The first two bytes are the JPEG start-of-image marker; the APP1 segment goes right after
      // it, before the rest of the file.
      out.write(image, 0, 2);
      out.write(app1);
      out.write(image, 2, image.length - 2);
    }
    // The platform reader sees orientation 8 before the transfer, showing the hand-built segment
    // is well formed.
    assertEquals(8, new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    ExifInterface exif = export(new ExifModeCopyAll(), false, source);
    assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
    // Make survives from little-endian data, while the orientation is replaced by 1.
    assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }
}
