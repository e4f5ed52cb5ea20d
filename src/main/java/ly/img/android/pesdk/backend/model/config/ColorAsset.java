/*
 * Wraps one packed ARGB color as a config asset whose id is built from its channel values, so the
 * same color always yields the same id. The int, mixed int/float and float constructors each
 * reduce their channels to one packed int and delegate to the packed-int constructor, which builds
 * the id and stores the color. Parceling writes the parent's fields first and then the color, and
 * the parcel constructor reads them back in that order.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;

/**
 * Color Config Asset
 */
public class ColorAsset extends AbstractAsset {

    /**
     * Packed ARGB int as produced by Color.argb, with alpha in the top byte.
     */
    public final int color;

    public ColorAsset(@IntRange(from = 0, to = 255) int red,
                      @IntRange(from = 0, to = 255) int green,
                      @IntRange(from = 0, to = 255) int blue,
                      @IntRange(from = 0, to = 255) int alpha) {
        // Color.argb takes alpha first, so the (red, green, blue, alpha) order of this constructor
        // is reordered here.
        this(Color.argb(alpha, red, green, blue));
    }

    public ColorAsset(@IntRange(from = 0, to = 255) int red,
                      @IntRange(from = 0, to = 255) int green,
                      @IntRange(from = 0, to = 255) int blue,
                      @FloatRange(from = 0, to = 1) float alpha) {
        // Alpha is scaled to 0..255 and rounded, e.g. 0.5f gives Math.round(127.5) = 128.
        this(Color.argb(Math.round(alpha * 255), red, green, blue));
    }

    public ColorAsset(@FloatRange(from = 0, to = 1) float red,
                      @FloatRange(from = 0, to = 1) float green,
                      @FloatRange(from = 0, to = 1) float blue,
                      @FloatRange(from = 0, to = 1) float alpha) {
        // Each float channel is scaled the same way, e.g. (1, 0, 0, 1) packs to red 255, green 0,
        // blue 0, alpha 255.
        this(Color.argb(Math.round(alpha * 255),
                Math.round(red * 255),
                Math.round(green * 255),
                Math.round(blue * 255)));
    }

    public ColorAsset(@ColorInt int color) {
        // Channels go into the id in red, green, blue, alpha order, e.g. opaque red 0xFFFF0000
        // gives "color_rgba_255_0_0_255".
        super("color_rgba_" +
                Color.red(color) + '_' +
                Color.green(color) + '_' +
                Color.blue(color) + '_' +
                Color.alpha(color));
        this.color = color;
    }

    public ColorAsset(Parcel in) {
        super(in);
        this.color = in.readInt();
    }

    public static final Parcelable.Creator<ColorAsset> CREATOR = new Parcelable.Creator<ColorAsset>() {
        @Override
        public ColorAsset createFromParcel(Parcel in) {
            return new ColorAsset(in);
        }

        @Override
        public ColorAsset[] newArray(int size) {
            return new ColorAsset[size];
        }
    };

    public int getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The parent's fields must match as well, not only the color.
        if (!super.equals(o)) {
            return false;
        }

        ColorAsset that = (ColorAsset) o;

        return color == that.color;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the parent's hash with the color, so objects that are equal here hash alike.
        result = 31 * result + color;
        return result;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return ColorAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
    }
}
