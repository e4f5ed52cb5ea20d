/*
 * Drops the source image's Exif data: applyTags reads nothing, so the only tags
 * ExifMode.transferExif writes are the overrides added through putTag. Parceling carries just
 * those override tags, through the base class.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import image.codec.ExifWriter;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExifMode that doesn't copy any Exif tags to the destination image
 */
public class ExifModeCopyNothing extends ExifMode {

    /**
     * Default constructor
     */
    public ExifModeCopyNothing() {
    }


    /**
     * The source stream is left unread; transferExif still marks and resets it around this call.
     */
    @Override
    public void applyTags(ExifWriter exifWriter, InputStream inputStream) throws IOException {
        // Do nothing
    }


    // -------------------------------------------------------------------------------------- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the base class's tags are written, and the Parcel constructor reads them back
        // through super.
        super.writeToParcel(out, flags);
    }

    /**
     * Parcelable Creator for {@link ExifMode}
     */
    public static final Parcelable.Creator<ExifModeCopyNothing> CREATOR
            = new Parcelable.Creator<ExifModeCopyNothing>() {
        public ExifModeCopyNothing createFromParcel(Parcel in) {
            return new ExifModeCopyNothing(in);
        }

        public ExifModeCopyNothing[] newArray(int size) {
            return new ExifModeCopyNothing[size];
        }
    };

    public ExifModeCopyNothing(Parcel in) {
        super(in);
    }
}
