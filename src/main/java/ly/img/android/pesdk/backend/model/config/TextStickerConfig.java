/*
 * Mutable holder of a text sticker's text, font, text color, background color and alignment. It is
 * Parcelable, writing the font as a nested parcelable and the alignment as its enum ordinal.
 * equals and hashCode cover all five fields, so the hash changes whenever a setter runs. Font
 * caching and Typeface lookup are handed to FontAsset, with the default typeface used when the
 * font is null.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextStickerConfig implements Parcelable {
    /**
     * Empty centered text in the default font with color 0 and a transparent background; its
     * fields are public and mutable, so any change to it is seen by every user of DEFAULT.
     */
    public static final TextStickerConfig DEFAULT = new TextStickerConfig(
            "",
            Paint.Align.CENTER,
            FontAsset.DEFAULT,
            0,
            Color.TRANSPARENT);
    public String text;
    public FontAsset font;
    /**
     * Packed ARGB int; 0 has zero alpha, so the default text color is fully transparent.
     */
    public int color;
    public int backgroundColor;
    public Paint.Align align;

    public TextStickerConfig(String text, Paint.Align align, FontAsset font, int color,
                             int backgroundColor) {
        this.text = text;
        this.color = color;
        this.font = font;
        this.backgroundColor = backgroundColor;
        this.align = align;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TextStickerConfig that = (TextStickerConfig) o;

        if (color != that.color) {
            return false;
        }
        if (backgroundColor != that.backgroundColor) {
            return false;
        }
        // Null-safe comparison: two null texts count as equal.
        if (text != null ? !text.equals(that.text) : that.text != null) {
            return false;
        }
        if (font != null ? !font.equals(that.font) : that.font != null) {
            return false;
        }
        if (align != that.align) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (font != null ? font.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + backgroundColor;
        result = 31 * result + (align != null ? align.hashCode() : 0);
        return result;
    }

    public void setTextAndAlign(String text, Paint.Align align) {
        this.text = text;
        this.align = align;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeParcelable(font, flags);
        dest.writeInt(color);
        dest.writeInt(backgroundColor);
        // A null alignment is written as -1 so it can be told apart from every valid ordinal.
        dest.writeInt(align == null ? -1 : align.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TextStickerConfig(Parcel in) {
        text = in.readString();
        // FontAsset's class loader is passed so the nested parcelable class can be found.
        font = in.readParcelable(FontAsset.class.getClassLoader());
        color = in.readInt();
        backgroundColor = in.readInt();
        int tmpAlign = in.readInt();
        // The ordinal is mapped back through values(), so both sides must use the same Paint.Align
        // order.
        align = tmpAlign == -1 ? null : Paint.Align.values()[tmpAlign];
    }

    public static final Creator<TextStickerConfig> CREATOR = new Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(Parcel source) {
            return new TextStickerConfig(source);
        }

        @Override
        public TextStickerConfig[] newArray(int size) {
            return new TextStickerConfig[size];
        }
    };

    public boolean cacheFont() {
        // Passes on FontAsset's result: true only when this call converted a uri to a file.
        return font.cacheExternalAsset2();
    }

    @Nullable
    public Typeface getTypeface() {
        // Falls back to the default for a null font; a non-null font also never returns null.
        if (font == null) {
            return Typeface.DEFAULT;
        }
        return font.getTypeface();
    }

    public String getText() {
        return text;
    }

    public FontAsset getFont() {
        return font;
    }

    public int getColor() {
        return color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Paint.Align getAlign() {
        return align;
    }

    /**
     * The id of the font when it is one from outside the app (a file or a uri), else null.
     */
    @Nullable
    public String getExternalFontName() {
        return font != null && font.external ? font.getId() : null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFont(FontAsset font) {
        this.font = font;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    @NonNull
    @Override
    public String toString() {
        // Fields appear in the order text, font, color, backgroundColor, align, for log output.
        return "TextStickerConfig{" +
                "text='" + text + '\'' +
                ", font=" + font +
                ", color=" + color +
                ", backgroundColor=" + backgroundColor +
                ", align=" + align +
                '\'' + '}';
    }
}
