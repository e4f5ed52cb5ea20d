/*
 * Describes a group of up to three image tiles with a tile mode and a relative scale, and carries
 * them through a Parcel. The constructors wrap each non-null ImageSource in an ImageTile and store
 * null for a null source. The single-source constructors fill only the second tile. The with*
 * methods change this instance and return it so calls can be chained. The Parcel is read in the
 * order it is written: mode ordinal, three tiles, then scale.
 */
package ly.img.android.pesdk.backend.frame;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import app.frame.FrameTileMode;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FrameImageGroup implements Parcelable {
  /**
   * Default mode; every constructor that takes a tileMode argument overwrites it, even with null.
   */
  public FrameTileMode tileMode = FrameTileMode.Repeat;
  @Nullable
  public ImageTile firstTile;
  @Nullable
  public ImageTile secondTile;
  @Nullable
  public ImageTile thirdTile;

  /**
   * The relative scale of the frame tile in range of (0,1].
   */
  @FloatRange(
      from = 0.0,
      fromInclusive = false,
      to = 1.0
  )
  public float scale = 0.2f;

  public FrameImageGroup() {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Ordinal with -1 for null, decoded the same way in the Parcel constructor.
    dest.writeInt(this.tileMode == null ? -1 : this.tileMode.ordinal());
    dest.writeParcelable(this.firstTile, flags);
    dest.writeParcelable(this.secondTile, flags);
    // Null tiles are allowed here; writeParcelable records them as null and readParcelable returns
    // null for them.
    dest.writeParcelable(this.thirdTile, flags);
    dest.writeFloat(this.scale);
  }

  public FrameImageGroup(Parcel in) {
    int tileModeTmp = in.readInt();
    this.tileMode = tileModeTmp == -1 ? null : FrameTileMode.values()[tileModeTmp];
    this.firstTile = in.readParcelable(ImageTile.class.getClassLoader());
    this.secondTile = in.readParcelable(ImageTile.class.getClassLoader());
    this.thirdTile = in.readParcelable(ImageTile.class.getClassLoader());
    this.scale = in.readFloat();
  }

  public static final Creator<FrameImageGroup> CREATOR = new Creator<FrameImageGroup>() {
    @Override
    public FrameImageGroup createFromParcel(Parcel source) {
      return new FrameImageGroup(source);
    }

    @Override
    public FrameImageGroup[] newArray(int size) {
      return new FrameImageGroup[size];
    }
  };

  public FrameImageGroup(ImageSource topLeft, ImageSource top, FrameTileMode tileMode, ImageSource
      topRight, @FloatRange(
      from = 0.0,
      fromInclusive = false,
      to = 1.0
  ) float scale) {
    this.tileMode = tileMode;
    firstTile = topLeft != null ? new ImageTile(topLeft) : null;
    secondTile = top != null ? new ImageTile(top) : null;
    thirdTile = topRight != null ? new ImageTile(topRight) : null;
    this.scale = scale;
  }

  /**
   * Without a scale argument the field keeps its 0.2 default.
   */
  public FrameImageGroup(ImageSource topLeft, ImageSource top, FrameTileMode tileMode, ImageSource
      topRight) {
    this.tileMode = tileMode;
    firstTile = topLeft != null ? new ImageTile(topLeft) : null;
    secondTile = top != null ? new ImageTile(top) : null;
    thirdTile = topRight != null ? new ImageTile(topRight) : null;
  }

  /**
   * Only the middle tile is set here; the first and third stay null.
   */
  public FrameImageGroup(ImageSource top, FrameTileMode tileMode, @FloatRange(
      from = 0.0,
      fromInclusive = false,
      to = 1.0
  ) float scale) {
    this.tileMode = tileMode;
    firstTile = null;
    secondTile = top != null ? new ImageTile(top) : null;
    thirdTile = null;
    this.scale = scale;
  }

  public FrameImageGroup(ImageSource top, FrameTileMode tileMode) {
    this.tileMode = tileMode;
    firstTile = null;
    secondTile = top != null ? new ImageTile(top) : null;
    thirdTile = null;
  }

  /**
   * Unlike the constructors, this setter wraps the argument even when it is null, which yields a
   * tile whose source is null.
   */
  public FrameImageGroup withThirdTile(ImageSource thirdTile) {
    this.thirdTile = new ImageTile(thirdTile);
    return this;
  }

  public FrameImageGroup withTileMode(FrameTileMode tileMode) {
    this.tileMode = tileMode;
    return this;
  }

  public FrameImageGroup withSecondTile(ImageSource secondTile) {
    this.secondTile = new ImageTile(secondTile);
    return this;
  }

  public FrameImageGroup withScale(@FloatRange(
      from = 0.0,
      fromInclusive = false,
      to = 1.0
  ) float scale) {
    this.scale = scale;
    return this;
  }

  public FrameImageGroup withFirstTile(ImageSource firstTile) {
    this.firstTile = new ImageTile(firstTile);
    return this;
  }
}
