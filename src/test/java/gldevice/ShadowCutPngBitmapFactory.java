/*
 * Decodes through Robolectric's shadow and, only when that throws, returns a blank ARGB_8888
 * bitmap sized from the PNG header.
 */
package gldevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * In the LEGACY graphics mode BitmapFactory reads PNG data with javax.imageio, which throws on the
 * editor's overlay PNG (its data chunk runs past the end: "Invalid chunk length", robolectric issue
 * 6812), so the layer stack never completes; a device decodes such a PNG at the size in its header,
 * and so does this.
 */
@Implements(BitmapFactory.class)
public class ShadowCutPngBitmapFactory extends ShadowBitmapFactory {
  @Implementation
  protected static Bitmap decodeByteArray(byte[] data, int offset, int length) {
    try {
      return ShadowBitmapFactory.decodeByteArray(data, offset, length);
    } catch (RuntimeException e) {
      // In a PNG the 8-byte signature plus the IHDR length and type take 16 bytes, so the next
      // eight are width then height, big-endian as ByteBuffer reads by default; a 32 x 8 image
      // yields 32, then 8.
      ByteBuffer header = ByteBuffer.wrap(data, offset + 16, 8);
      return Bitmap.createBitmap(header.getInt(), header.getInt(), Bitmap.Config.ARGB_8888);
    }
  }
}
