/*
 * Copies the source image's Exif data except for a chosen set of tags. applyTags reads the source
 * Exif into the writer, then deletes each listed tag; ExifMode.transferExif then applies the
 * override tags and writes the result. The list is carried through a Parcel after the base class's
 * override tags.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import image.codec.ExifWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * ExifMode that removes some tags
 */
public class ExifModeBlackListCopy extends ExifMode {

    /**
     * Tags to drop. The constructor replaces this set, and it must not be null, because applyTags
     * iterates it.
     */
    public HashSet<ExifWriter.ExifTag> tagBlackList = new HashSet<>();

    public ExifModeBlackListCopy(HashSet<ExifWriter.ExifTag> tagBlackList) {
        this.tagBlackList = tagBlackList;
    }

    @Override
    public void applyTags(ExifWriter writer, InputStream inputStream) throws IOException {
        writer.readExif(inputStream, 63);

        for (ExifWriter.ExifTag tag : tagBlackList) {
            writer.deleteTag(tag);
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
        out.writeSerializable(tagBlackList);
    }

    /**
     * Parcelable Creator for {@link ExifMode}
     */
    public static final Parcelable.Creator<ExifModeBlackListCopy> CREATOR
            = new Parcelable.Creator<ExifModeBlackListCopy>() {
        public ExifModeBlackListCopy createFromParcel(Parcel in) {
            return new ExifModeBlackListCopy(in);
        }

        public ExifModeBlackListCopy[] newArray(int size) {
            return new ExifModeBlackListCopy[size];
        }
    };

    public ExifModeBlackListCopy(Parcel in) {
        super(in);
        // Read order mirrors writeToParcel: base tags first, then the black list.
        tagBlackList = (HashSet<ExifWriter.ExifTag>) in.readSerializable();
    }
}
