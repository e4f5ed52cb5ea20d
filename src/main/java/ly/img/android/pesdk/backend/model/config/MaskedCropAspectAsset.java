/*
 * A CropAspectAsset whose public constructors all take a locked flag and so set masked to true; it
 * adds no fields or behavior. getConfigType is final in the parent, so it still reports
 * CropAspectAsset.class.
 */
package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;

/**
 * Crop Config Asset
 */
public class MaskedCropAspectAsset extends CropAspectAsset {
    public MaskedCropAspectAsset(String name, int width, int height, boolean flippable, boolean locked) {
        super(name, width, height, flippable, locked);
    }

    public MaskedCropAspectAsset(String name, int width, int height, boolean flippable, boolean locked, int color) {
        super(name, width, height, flippable, locked, color);
    }

    public MaskedCropAspectAsset(String name, int width, int height, boolean flippable, boolean locked, int color, float cornerRadius) {
        super(name, width, height, flippable, locked, color, cornerRadius);
    }

    /**
     * All fields, masked included, come from the parent's parcel constructor.
     */
    public MaskedCropAspectAsset(Parcel in) {
        super(in);
    }
}
