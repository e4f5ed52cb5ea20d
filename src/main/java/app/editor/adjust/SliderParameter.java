/*
 * Pairs each slider with an integer type id and a float range, so WIDTH spans 0.05 to 0.3; all()
 * returns a new array in declaration order.
 */
package app.editor.adjust;

public enum SliderParameter {

  NONE(0,0,0),
  WIDTH(3,0.05f,0.3f),
  OPACITY(4,0,1);

  public final int typeId;
  public final float minValue;
  public final float maxValue;

  SliderParameter(int typeId, float minValue, float maxValue) {
    this.typeId = typeId;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public static SliderParameter[] all() {
    return new SliderParameter[]{NONE, WIDTH, OPACITY};
  }
}
