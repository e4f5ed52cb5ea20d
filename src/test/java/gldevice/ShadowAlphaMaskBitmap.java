/*
 * Robolectric bitmap shadow that fills ALPHA_8 bitmaps from a byte buffer one pixel per byte and
 * hands every other config to the legacy shadow; the nested picker chooses it only in the legacy
 * graphics mode.
 */
package gldevice;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

/**
 * In the LEGACY graphics mode a bitmap takes its pixels from a buffer only at four bytes a pixel, so
 * a background mask (ALPHA_8, one byte a pixel) could not be filled; as on a device, each byte here
 * becomes its pixel's alpha. The native graphics mode keeps its own bitmap.
 */
@Implements(value = Bitmap.class, shadowPicker = ShadowAlphaMaskBitmap.Picker.class)
public class ShadowAlphaMaskBitmap extends ShadowLegacyBitmap {
  /**
   * GraphicsShadowPicker takes the legacy-mode shadow first and the native-mode shadow second.
   */
  public static class Picker extends GraphicsShadowPicker<Object> {
    public Picker() {
      super(ShadowAlphaMaskBitmap.class, ShadowNativeBitmap.class);
    }
  }

  @RealObject Bitmap realBitmap;

  @Implementation
  @Override
  protected void copyPixelsFromBuffer(Buffer src) {
    if (realBitmap.getConfig() != Bitmap.Config.ALPHA_8) {
      super.copyPixelsFromBuffer(src);
      return;
    }
    // The buffer must be a ByteBuffer with at least width times height bytes left; each read
    // advances its position, and too few bytes throw BufferUnderflowException.
    ByteBuffer bytes = (ByteBuffer) src;
    for (int y = 0; y < realBitmap.getHeight(); y++) {
      for (int x = 0; x < realBitmap.getWidth(); x++) {
        // Masking with 0xFF turns the signed byte into 0 to 255, and the shift puts it in the
        // alpha byte over black, so byte 0x80 gives 0x80000000.
        realBitmap.setPixel(x, y, (bytes.get() & 0xFF) << 24);
      }
    }
  }
}
