/*
 * Holds a frame layout mode and four image groups, and carries them through a Parcel. The main
 * constructor replaces every null argument with a default, so a freshly built instance has no null
 * fields. The Parcel constructor must read values in the order writeToParcel writes them: layout,
 * then the first, second, fourth and third groups, which is not the parameter order.
 */
package ly.img.android.pesdk.backend.frame;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.frame.FrameLayoutMode;

public class CustomPatchFrameAsset implements Parcelable {


  public FrameLayoutMode layout;

  public FrameImageGroup firstGroup;
  public FrameImageGroup secondGroup;
  public FrameImageGroup fourthGroup;
  public FrameImageGroup thirdGroup;

  public CustomPatchFrameAsset(FrameLayoutMode mode, @Nullable FrameImageGroup firstGroup, @Nullable FrameImageGroup
      secondGroup, @Nullable FrameImageGroup thirdGroup, @Nullable FrameImageGroup fourthGroup) {
    // A null mode falls back to HorizontalInside, and each null group becomes an empty
    // FrameImageGroup with its default tile mode and scale.
    this.layout = mode == null ? FrameLayoutMode.HorizontalInside : mode;
    this.firstGroup = firstGroup == null ? new FrameImageGroup() : firstGroup;
    this.secondGroup = secondGroup == null ? new FrameImageGroup() : secondGroup;
    this.fourthGroup = fourthGroup == null ? new FrameImageGroup() : fourthGroup;
    this.thirdGroup = thirdGroup == null ? new FrameImageGroup() : thirdGroup;

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The enum travels as its ordinal, with -1 for null, so reordering the FrameLayoutMode
    // constants changes what existing parcels decode to.
    dest.writeInt(this.layout == null ? -1 : this.layout.ordinal());
    dest.writeParcelable(this.firstGroup, flags);
    dest.writeParcelable(this.secondGroup, flags);
    dest.writeParcelable(this.fourthGroup, flags);
    dest.writeParcelable(this.thirdGroup, flags);
  }

  public CustomPatchFrameAsset(Parcel in) {
    int tmpLayout = in.readInt();
    // -1 restores null; any other value indexes values(), so an ordinal outside the enum throws
    // ArrayIndexOutOfBoundsException.
    this.layout = tmpLayout == -1 ? null : FrameLayoutMode.values()[tmpLayout];

    this.firstGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
    this.secondGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
    // Fourth is read before third to mirror the write order; changing only one side would swap the
    // two groups.
    this.fourthGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
    this.thirdGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
  }

  public static final Parcelable.Creator<CustomPatchFrameAsset> CREATOR = new Parcelable
      .Creator<CustomPatchFrameAsset>() {
    @Override
    public CustomPatchFrameAsset createFromParcel(Parcel source) {
      return new CustomPatchFrameAsset(source);
    }

    @Override
    public CustomPatchFrameAsset[] newArray(int size) {
      return new CustomPatchFrameAsset[size];
    }
  };
}
