/*
 * Copies all of the source image's Exif data: applyTags loads everything the writer reads from the
 * source, and ExifMode.transferExif layers its override tags on top before writing. The class adds
 * no state of its own, so parceling carries only the base class's override tags.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import image.codec.ExifWriter;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExifMode that copy all Exif tags to the destination image
 */
public class ExifModeCopyAll extends ExifMode {

    /**
     * Default constructor
     */
    public ExifModeCopyAll() {
    }

    @Override
    public void applyTags(ExifWriter writer, InputStream inputStream) throws IOException {
        writer.readExif(inputStream, 63);
    }

    // -------------------------------------------------------------------------------------- Parcelable

    /**
     * Parcelable Creator for {@link ExifMode}
     */
    public static final Parcelable.Creator<ExifModeCopyAll> CREATOR
            = new Parcelable.Creator<ExifModeCopyAll>() {
        public ExifModeCopyAll createFromParcel(Parcel in) {
            return new ExifModeCopyAll(in);
        }

        public ExifModeCopyAll[] newArray(int size) {
            return new ExifModeCopyAll[size];
        }
    };

    public ExifModeCopyAll(Parcel in) {
        super(in);
    }

}
