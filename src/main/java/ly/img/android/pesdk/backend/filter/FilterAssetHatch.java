/*
 * A filter asset that differs from its parent only by a fixed identifier, with all Parcel reading
 * and writing left to the parent class.
 */
package ly.img.android.pesdk.backend.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterAssetHatch extends FilterAsset {
  /**
   * The no-argument constructor hands this identifier to the parent.
   */
  public static final String HATCH_ID = "imgly_filter_hatch";

  public FilterAssetHatch() {
    super(HATCH_ID);
  }

  public FilterAssetHatch(Parcel in) {
    super(in);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  public static final Parcelable.Creator<FilterAssetHatch> CREATOR = new Parcelable.Creator<FilterAssetHatch>() {
    @Override
    public FilterAssetHatch createFromParcel(Parcel in) {
      return new FilterAssetHatch(in);
    }

    @Override
    public FilterAssetHatch[] newArray(int size) {
      return new FilterAssetHatch[size];
    }
  };
}
