/*
 * Quick option whose thumbnail is picked on each request from two images by the inverted flag.
 * Callers flip the flag with setInverted and ask again for the thumbnail. Both thumbnail getters
 * route through getCurrentSource, and the scale size is ignored.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import obvilix.ObviLixStrings;

/**
 * Quick option whose thumbnail switches between two images depending on the inverted state.
 */
public class ObviLixInvertOption extends ObviLixQuickOption {

    /**
     * enabledSource is shown while inverted is true, disabledSource while it is false.
     */
    public ImageSource enabledSource = ImageSource.create(ObviLixStrings.IMAGES.invertOn);
    public ImageSource disabledSource = ImageSource.create(ObviLixStrings.IMAGES.invertOff);
    public boolean inverted = false;

    public ObviLixInvertOption(int id) {
        super(id);
    }

    @Override
    public boolean hasStaticThumbnail() {
        // Reports the thumbnail as changing, since the image follows the inverted flag.
        return false;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public ImageSource getCurrentSource() {
        return inverted ? enabledSource : disabledSource;
    }

    @Override
    @Nullable
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(0);
    }

    @Override
    public Bitmap getThumbnailBitmap(int scaleSize) {
        // Scale size plays no part; the same bitmap is returned for any size, chosen only by the
        // inverted flag.
        return getCurrentSource().getBitmap();
    }


    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    public ObviLixInvertOption(Parcel in) {
        // Only the base fields travel through a Parcel, so a rebuilt option starts with inverted
        // false and the two default images from the field initializers.
        super(in);
    }

    public static final Creator<ObviLixInvertOption> CREATOR = new Creator<ObviLixInvertOption>() {
        @Override
        public ObviLixInvertOption createFromParcel(Parcel source) {
            return new ObviLixInvertOption(source);
        }

        @Override
        public ObviLixInvertOption[] newArray(int size) {
            return new ObviLixInvertOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
