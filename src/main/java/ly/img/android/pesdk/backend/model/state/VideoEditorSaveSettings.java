/*
 * Carries the export options of a video for the exporter. Every getter here returns its "let the
 * exporter choose" value: a ZERO size, -1 for the frame rate, bit rate and audio track, null bits
 * per pixel, and both shortcuts switched off. The class declares no fields of its own, so
 * parcelling it is left entirely to SaveSettings.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.ImageSize;

/**
 * Settings for saving the video. A value of -1 (or ZERO, or null) leaves the choice to the
 * exporter, which takes it from the crop area or the source video.
 */
public class VideoEditorSaveSettings extends SaveSettings {

    public VideoEditorSaveSettings() {
        super();
    }

    /**
     * Hands the whole parcel to SaveSettings, because this class has nothing of its own to read.
     */
    protected VideoEditorSaveSettings(Parcel in) {
        super(in);
    }

    /**
     * The output size in pixels, ZERO for the size of the crop area.
     */
    public ImageSize getOutputSize() {
        return ImageSize.ZERO;
    }

    /**
     * The output frame rate, -1 for the rate of the source.
     */
    public int getFps() {
        return -1;
    }

    /**
     * The bit rate in bits per second, 0 or less to derive it.
     */
    public int getBitRate() {
        // -1 falls in the "0 or less" range described above, so this default asks for a derived
        // bit rate.
        return -1;
    }

    /**
     * The bits per pixel and frame, null to derive the bit rate otherwise.
     */
    @Nullable
    public Float getBitRatePerPixel() {
        return null;
    }

    /**
     * The audio track of the source to keep, -1 for the default one.
     */
    public int getAudioTrack() {
        return -1;
    }

    /**
     * Whether an unedited trim may be exported by copying the source samples.
     */
    public boolean isFastTrimAllowed() {
        return false;
    }

    /**
     * Whether a rotation may be written as a meta tag instead of turning the frames.
     */
    public boolean isMetaTagRotationAllowed() {
        return false;
    }

    /**
     * Unparcelling goes through the Parcel constructor, so the parcel must have been written by
     * this class's inherited writeToParcel.
     */
    public static final Parcelable.Creator<VideoEditorSaveSettings> CREATOR = new Parcelable.Creator<VideoEditorSaveSettings>() {
        @Override
        public VideoEditorSaveSettings createFromParcel(Parcel source) {
            return new VideoEditorSaveSettings(source);
        }

        @Override
        public VideoEditorSaveSettings[] newArray(int size) {
            return new VideoEditorSaveSettings[size];
        }
    };
}
