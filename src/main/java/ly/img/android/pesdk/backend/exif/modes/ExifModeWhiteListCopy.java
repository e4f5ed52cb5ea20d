/*
 * Copies only a chosen set of Exif tags from the source image. applyTags reads the full source
 * Exif into a temporary writer, then moves each listed tag into the writer that
 * ExifMode.transferExif later fills with overrides and writes. Tags that are not listed never
 * reach that writer. The list is parceled after the base class's override tags.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import image.codec.ExifWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * ExifMode that copies only the listed Exif tags to the destination image
 */
public class ExifModeWhiteListCopy extends ExifMode {

    /**
     * Tags to keep. The constructor replaces this set, and it must not be null, since applyTags
     * iterates it.
     */
    public HashSet<ExifWriter.ExifTag> tagWhiteList = new HashSet<>();

    public ExifModeWhiteListCopy(HashSet<ExifWriter.ExifTag> tagWhiteList) {
        this.tagWhiteList = tagWhiteList;
    }

    @Override
    public void applyTags(ExifWriter writer, InputStream inputStream) throws IOException {
        // A separate writer holds the full source data, so the target writer receives only the
        // listed tags.
        ExifWriter tempWriter = new ExifWriter();
        tempWriter.readExif(inputStream, 63);
        for (ExifWriter.ExifTag tag : tagWhiteList) {
            writer.setTag(tempWriter.getTag(tag));
        }
    }


    // -------------------------------------------------------------------------------------- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(tagWhiteList);
    }

    /**
     * Parcelable Creator for {@link ExifMode}
     */
    public static final Parcelable.Creator<ExifModeWhiteListCopy> CREATOR
            = new Parcelable.Creator<ExifModeWhiteListCopy>() {
        public ExifModeWhiteListCopy createFromParcel(Parcel in) {
            return new ExifModeWhiteListCopy(in);
        }

        public ExifModeWhiteListCopy[] newArray(int size) {
            return new ExifModeWhiteListCopy[size];
        }
    };

    public ExifModeWhiteListCopy(Parcel in) {
        super(in);
        // Read after super, matching the order in writeToParcel.
        tagWhiteList = (HashSet<ExifWriter.ExifTag>) in.readSerializable();
    }
}
