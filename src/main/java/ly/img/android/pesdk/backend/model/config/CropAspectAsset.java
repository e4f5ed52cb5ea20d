/*
 * Describes one crop aspect option, either free (no ratio, width and height -1) or a fixed
 * width:height ratio, together with flags for flipping, locking and masking and a display color
 * and corner radius. Each longer constructor fixes one more field, and those that take locked also
 * set masked to true while the four-argument one leaves it false. Ratio comparison is handed to
 * RatioUtils. Parceling writes the fields after the parent's in a fixed order that the parcel
 * constructor reads back.
 */
package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import layout.RatioUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.MathContext;

import app.sdkcore.SdkContext;
import app.sdkcore.DrawableIds;

/**
 * Crop Config Asset
 */
public class CropAspectAsset extends AbstractAsset {

    public static final String CROP_FREE_ID = "imgly_crop_free";
    public static final String CROP_RESET_ID = "imgly_crop_reset";
    public static final String CROP_1_1_MASK_ID = "imgly_crop_1_1_mask";
    /**
     * Resolved once when the class loads, so app resources must be reachable before this class is
     * first used. It is set before FREE, whose constructor reads it.
     */
    public static final @ColorInt int DEFAULT_COLOR = SdkContext.getResources().getColor(DrawableIds.Colors.DEFAULT);
    public static final CropAspectAsset FREE = new CropAspectAsset();

    /**
     * Null for the free asset, otherwise width / height rounded to seven significant digits, e.g.
     * 16 and 9 give 1.777778.
     */
    public final BigDecimal ratio;
    /**
     * The free asset uses -1 for width and height, which hasFixedRatio treats as no fixed size.
     */
    public final int width;
    public final int height;
    public final boolean flippable;
    public final boolean locked;
    public final int color;
    /**
     * Every constructor that takes no radius sets 0.5f.
     */
    public final float cornerRadius;
    public final boolean masked;

    /**
     * Builds the free option: free id, null ratio and -1 sizes.
     */
    public CropAspectAsset() {
        super(CROP_FREE_ID);
        this.ratio = null;
        this.width = -1;
        this.height = -1;
        this.flippable = false;
        this.locked = false;
        this.color = DEFAULT_COLOR;
        this.cornerRadius = 0.5f;
        this.masked = false;
    }

    public CropAspectAsset(String name, int width, int height, boolean flippable) {
        super(name);
        // DECIMAL32 rounds half-even to seven digits, e.g. 4 / 3 gives 1.333333; a height of 0
        // makes BigDecimal.divide throw ArithmeticException.
        this.ratio = new BigDecimal(width).divide(new BigDecimal(height), MathContext.DECIMAL32);
        this.width = width;
        this.height = height;
        this.flippable = flippable;
        this.locked = false;
        this.color = DEFAULT_COLOR;
        this.cornerRadius = 0.5f;
        this.masked = false;
    }

    public CropAspectAsset(String name, int width, int height, boolean flippable, boolean locked) {
        super(name);
        this.ratio = new BigDecimal(width).divide(new BigDecimal(height), MathContext.DECIMAL32);
        this.width = width;
        this.height = height;
        this.flippable = flippable;
        this.locked = locked;
        this.color = DEFAULT_COLOR;
        this.cornerRadius = 0.5f;
        // Masked is true here and in both longer constructors, which the masked subclass relies
        // on.
        this.masked = true;
    }

    public CropAspectAsset(String name, int width, int height, boolean flippable, boolean locked, int color) {
        super(name);
        this.ratio = new BigDecimal(width).divide(new BigDecimal(height), MathContext.DECIMAL32);
        this.width = width;
        this.height = height;
        this.flippable = flippable;
        this.locked = locked;
        this.color = color;
        this.cornerRadius = 0.5f;
        this.masked = true;
    }

    public CropAspectAsset(String name, int width, int height, boolean flippable, boolean locked, int color, float cornerRadius) {
        super(name);
        this.ratio = new BigDecimal(width).divide(new BigDecimal(height), MathContext.DECIMAL32);
        this.width = width;
        this.height = height;
        this.flippable = flippable;
        this.locked = locked;
        this.color = color;
        this.cornerRadius = cornerRadius;
        this.masked = true;
    }

    public CropAspectAsset(Parcel in) {
        super(in);
        // Reads back null for a free asset, because writeToParcel wrote its null ratio.
        this.ratio = (BigDecimal) in.readSerializable();
        this.width = in.readInt();
        this.height = in.readInt();
        this.flippable = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.color = in.readInt();
        this.cornerRadius = in.readFloat();
        this.masked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CropAspectAsset> CREATOR = new Parcelable.Creator<CropAspectAsset>() {
        @Override
        public CropAspectAsset createFromParcel(Parcel in) {
            return new CropAspectAsset(in);
        }

        @Override
        public CropAspectAsset[] newArray(int size) {
            return new CropAspectAsset[size];
        }
    };

    public BigDecimal getRatio() {
        // A free asset reports BigDecimal.ZERO instead of null, so callers always get a number.
        return ratio == null ? BigDecimal.ZERO : ratio;
    }

    public int getHeight() {
        return height;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getWidth() {
        return width;
    }

    public boolean matchesRatio(@Nullable CropAspectAsset ratioToCheck) {
        // The same instance matches without consulting ratios, and null never matches.
        if (this == ratioToCheck) {
            return true;
        }
        if (ratioToCheck == null) {
            return false;
        }

        // The other asset's ratio (zero if it is free) is checked against this asset's raw field,
        // which is null when this one is free.
        return RatioUtils.of(ratioToCheck.getRatio()).matches(ratio);
    }

    public boolean hasFixedRatio() {
        // True only when both sizes are at least 0; the -1 of the free asset makes it false.
        return width > -1 && height > -1;
    }

    public boolean isFree() {
        // Free is decided by the null ratio alone, not by the id.
        return ratio == null;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return CropAspectAsset.class;
    }

    public boolean isFlippable() {
        return flippable;
    }

    public boolean isMasked() {
        return masked;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int hashCode() {
        // Uses only ratio, width and height; id, flags, color and radius do not affect the hash.
        int result = ratio != null ? ratio.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(ratio);
        dest.writeInt(width);
        dest.writeInt(height);
        // Booleans go out as bytes 1 or 0 and come back true for any non-zero byte.
        dest.writeByte((byte) (flippable ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(color);
        dest.writeFloat(cornerRadius);
        dest.writeByte((byte) (masked ? 1 : 0));
    }
}
