/*
 * Holds constant directory names as parcelable path holders. Three take their names from
 * android.os.Environment constants, and documents wraps a literal string in EnvironmentDirApi19.
 * Each holder carries only its path string, which writeToParcel writes and the Parcel constructor
 * reads back.
 */
package ly.img.android.pesdk.backend.model.constant;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("unused")
public class Directory {

    public static final EnvironmentDir dcim = new EnvironmentDir(Environment.DIRECTORY_DCIM);
    public static final EnvironmentDir downloads = new EnvironmentDir(Environment.DIRECTORY_DOWNLOADS);
    public static final EnvironmentDir pictures = new EnvironmentDir(Environment.DIRECTORY_PICTURES);
    /**
     * Unlike the other three, this entry is built from a literal rather than an Environment
     * constant, and it uses the subclass.
     */
    public static final EnvironmentDirApi19 documents = new EnvironmentDirApi19("Documents");

    public static class EnvironmentDir implements Parcelable {
        public final String path;

        public EnvironmentDir(String s) {
            path = s;
        }

        public static final Creator<EnvironmentDir> CREATOR = new Creator<EnvironmentDir>() {
            @Override
            public EnvironmentDir createFromParcel(Parcel parcel) {
                return new EnvironmentDir(parcel);
            }

            @Override
            public EnvironmentDir[] newArray(int i) {
                return new EnvironmentDir[i];
            }
        };

        /**
         * Reads the single string that writeToParcel writes, so any new field must be written and
         * read in the same order.
         */
        public EnvironmentDir(Parcel parcel) {
            path = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(path);
        }
    }

    /**
     * Adds no fields or behaviour, so it parcels exactly like EnvironmentDir.
     */
    public static class EnvironmentDirApi19 extends EnvironmentDir {
        public EnvironmentDirApi19(String s) {
            super(s);
        }
    }
}
