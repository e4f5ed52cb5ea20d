/*
 * Legacy-mode paint shadow whose getTextPath adds a rectangle instead of glyph outlines; its
 * picker leaves native mode to ShadowNativePaint.
 */
package gldevice;

import android.graphics.Paint;
import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

/**
 * In the LEGACY graphics mode a text's outline is empty, so a text design row measured by it has no
 * height; as on a device, the outline here spans the text's advance, from ascent to descent. The
 * native graphics mode keeps its own paint.
 */
@Implements(value = Paint.class, shadowPicker = ShadowTextPathPaint.Picker.class)
public class ShadowTextPathPaint extends ShadowPaint {
  public static class Picker extends GraphicsShadowPicker<Object> {
    public Picker() {
      super(ShadowTextPathPaint.class, ShadowNativePaint.class);
    }
  }

  @RealObject Paint realPaint;

  @Implementation
  protected void getTextPath(String text, int start, int end, float x, float y, Path path) {
    float size = realPaint.getTextSize();
    // The box runs from 0.7 of the text size above the baseline y to 0.2 below it, as wide as
    // measureText for the range: at size 20 and y 100 it spans 86 to 104. It is appended, so the
    // caller's path is not reset first.
    path.addRect(x, y - size * 0.7f, x + realPaint.measureText(text, start, end), y + size * 0.2f, Path.Direction.CW);
  }
}
