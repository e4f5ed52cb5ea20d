/*
 * Pairs each adjustment with its allowed float range: -1 to 1 for CONTRAST, SATURATION and
 * BRIGHTNESS, 0 to 1 for OPACITY, and 0 to 0 for NONE.
 */
package app.editor.adjust;

public enum ColorAdjustment {

  NONE(0.0f, 0.0f),
  CONTRAST(-1.0f, 1.0f),
  SATURATION(-1.0f, 1.0f),
  BRIGHTNESS(-1.0f, 1.0f),
  OPACITY(0.0f, 1.0f);

  public final float minValue;
  public final float maxValue;

  ColorAdjustment(float minValue, float maxValue) {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public static ColorAdjustment[] all() {
    return new ColorAdjustment[]{NONE,CONTRAST,SATURATION,BRIGHTNESS,OPACITY};
  }
}
