package ly.img.android.pesdk.kotlin_extension

import android.os.Parcel
import android.os.Parcelable

/**
 * The [KParcelable] is a simple interface that can be implemented on kotlin classes. So no needed
 * boilerplate code must be written to hold a simple Parcelable.
 * The describeContents of the [KParcelable] always returns 0.
 *
 * This interface needs some boilerplate setup in java:
 *
 * ```
 * public static final Creator<Animation> CREATOR = new Creator<Animation>() {
 *     public Animation createFromParcel(Parcel source) {
 *         return new Animation(source);
 *     }
 *
 *     public Animation[] newArray(int size) {
 *         return new Animation[size];
 *     }
 * };
 *
 * public Animation(Parcel in) {
 *     in.readString();
 * }
 *
 * public void writeToParcel(Parcel parcel, int i) {
 *     parcel.writeString("Some string");
 * }
 * ```
 */
interface KParcelable : Parcelable {
    /**
     * @see Parcelable
     */
    override fun writeToParcel(parcel: Parcel, flags: Int)

    /**
     * @see Parcelable
     */
    override fun describeContents(): Int = 0
}
