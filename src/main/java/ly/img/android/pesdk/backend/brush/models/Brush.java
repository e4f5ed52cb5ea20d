package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.ColorInt;

/**
 * Simple class for describing a Brush
 */
@SuppressWarnings("WeakerAccess")
public class Brush implements Parcelable {
  /**
   * The size the of the brush / 1.0 is the view width/height
   */
  @FloatRange(from = 0.000001, to = 1)
  public final double size;
  /**
   * The hardness of the brush / 1.0 is max
   */
  @FloatRange(from = 0, to = 1)
  public final double hardness;
  /**
   * A tenth of the given size, but at least 10^-6
   */
  public final double spacing;
  @ColorInt
  public final int kind;

  /**
   * Simple brush for painting, if {@code size} is smaller than 10^-5, 10^-5 is used
   *
   * @param hardness The hardness of the brush / 1.0 is max
   * @param size     The size the of the brush / 1.0 is the view width/height
   * @param kind     the kind of the brush
   */
  public Brush(@FloatRange(from = 0.000001, to = 1.0)
               final double size,
               @FloatRange(from = 0.0, to = 1.0)
               final double hardness,
               @ColorInt
               final int kind) {
    this.kind = kind;
    // Sizes below 10^-5 are raised to 10^-5, so the stored size is never below that, even though
    // the annotation allows 10^-6.
    this.size = (size < 0.00001) ? 0.00001 : size;
    this.hardness = hardness;
    // Spacing uses the size argument before it is clamped. Size 0.05 gives 0.005, while size
    // 0.000001 is stored as 0.00001 and gets spacing max(0.0000001, 0.000001) = 0.000001.
    this.spacing = Math.max(size / 10.0, 0.000001);
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Brush brush = (Brush) o;

    // Unlike ==, Double.compare treats NaN as equal to itself, which keeps equals consistent with
    // the doubleToLongBits based hash.
    if (Double.compare(brush.size, size) != 0) {
      return false;
    }
    if (Double.compare(brush.hardness, hardness) != 0) {
      return false;
    }
    if (Double.compare(brush.spacing, spacing) != 0) {
      return false;
    }
    return kind == brush.kind;

  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    temp = Double.doubleToLongBits(size);
    // Folds the 64-bit pattern into 32 bits by XOR of its high and low halves.
    result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(hardness);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(spacing);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + kind;
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This field order must match the order read in the Parcel constructor.
    dest.writeDouble(this.size);
    dest.writeDouble(this.hardness);
    dest.writeDouble(this.spacing);
    dest.writeInt(this.kind);
  }

  public Brush(Parcel in) {
    // Spacing is read back as stored and is not recomputed from size.
    this.size = in.readDouble();
    this.hardness = in.readDouble();
    this.spacing = in.readDouble();
    this.kind = in.readInt();
  }

  public static final Parcelable.Creator<Brush> CREATOR = new Parcelable.Creator<Brush>() {
    @Override
    public Brush createFromParcel(Parcel source) {
      return new Brush(source);
    }

    @Override
    public Brush[] newArray(int size) {
      return new Brush[size];
    }
  };
}
