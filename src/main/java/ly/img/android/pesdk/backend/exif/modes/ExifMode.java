package ly.img.android.pesdk.backend.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

import image.codec.ExifWriter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An ExifMode how the Exif Metadata should inserted
 */
public abstract class ExifMode implements Parcelable {
    /**
     * A HashMap with additional Exif Tags and Values this mode override
     */
    public HashMap<ExifWriter.ExifTag, Object> tags = new HashMap<>();

    public ExifMode() {
    }

    /**
     * Analyze the source for Exif informations and apply them to the configuration.
     */
    public abstract void applyTags(ExifWriter exifWriter, InputStream inputStream) throws IOException;

    /**
     * @param tag   the ExifTag which should overridden
     * @param value The new value of this tag
     */
    public void putTag(ExifWriter.ExifTag tag, Object value) {
        // These overrides are applied after applyTags in transferExif, so they win over copied
        // values.
        tags.put(tag, value);
    }

    /**
     * Copies metadata from inputStream into the output, using vendorExif as passed to the writer.
     * IOExceptions are only printed, and the method returns normally.
     */
    public void transferExif(InputStream inputStream, InputStream vendorExif, OutputStream outputStream, boolean override) {
        ExifWriter exifWriter = new ExifWriter();
        try {
            InputStream bufferedInputStream = new BufferedInputStream(inputStream);

            // Since we only read the image to get the exif data change the
            // read limit so we don't have to care
            bufferedInputStream.mark(Integer.MAX_VALUE);
            // Apply the tags
            applyTags(exifWriter, bufferedInputStream);
            bufferedInputStream.reset();

            // apply the the overrides
            for (Map.Entry<ExifWriter.ExifTag, Object> entry : tags.entrySet()) {
                exifWriter.setTagValue(entry.getKey(), entry.getValue());
            }

            // Write it to the output
            if (override) {
                // The override flag only selects which ExifWriter write method is used.
                exifWriter.writeExifOverride(vendorExif, outputStream);
            } else {
                exifWriter.writeExif(vendorExif, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // -------------------------------------------------------------------------------------- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subclasses append their own fields after this one, and their Parcel constructors read in
        // the same order.
        out.writeSerializable(tags);
    }

    public ExifMode(Parcel source) {
        tags = (HashMap<ExifWriter.ExifTag, Object>) source.readSerializable();
    }
}
