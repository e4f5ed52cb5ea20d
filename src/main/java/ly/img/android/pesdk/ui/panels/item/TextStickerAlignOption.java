/*
 * Option whose thumbnail follows a Paint.Align state. The constructor preloads one image per align
 * value into an array indexed by ordinal. setAlign changes the state, and getThumbnailBitmap picks
 * the image for the current align. Both the align and the image array are written to and read back
 * from a Parcel in the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import text.TextStrings;

/**
 * Text sticker option whose thumbnail shows the image of its current align.
 */
public class TextStickerAlignOption extends TextStickerOption {
    public Paint.Align align;
    public ImageSource[] alignSources;

    public TextStickerAlignOption(int id, @NonNull Paint.Align initalState) {
        super(id);

        this.align = initalState;
        // Sized by the count of Paint.Align values so that each ordinal is a valid index: the
        // three values give slots 0, 1 and 2.
        this.alignSources = new ImageSource[Paint.Align.values().length];
        for (Paint.Align a : Paint.Align.values()) {
            // Calls the overridable getAlignImageResId during construction, so a subclass override
            // runs before that subclass's own fields are set.
            alignSources[a.ordinal()] = ImageSource.create(getAlignImageResId(a));
        }
    }

    /**
     * Set a new align state for this item
     *
     * @param align the new align
     */
    public void setAlign(@NonNull Paint.Align align) {
        this.align = align;
    }

    /**
     * Return DrawableRes for align image.
     *
     * @param align the align for the requested image
     * @return DrawableRes for align image.
     */
    public int getAlignImageResId(Paint.Align align) {
        switch (align) {
            case LEFT:
                return TextStrings.AlignImages.alignLeft;
            case CENTER:
                return TextStrings.AlignImages.alignCenter;
            case RIGHT:
                return TextStrings.AlignImages.alignRight;
            default:
                throw new RuntimeException("Unsupported align");
        }
    }


    @Override
    public boolean hasStaticThumbnail() {
        // False because the image changes with the align state.
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // Scale size is ignored; CENTER, for example, has ordinal 1 and reads alignSources[1].
        return alignSources[align.ordinal()].getBitmap();
    }
    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes -1 for a null align so the reader can tell it apart from ordinal 0.
        dest.writeInt(align == null ? -1 : this.align.ordinal());
        dest.writeTypedArray(this.alignSources, flags);
    }

    public TextStickerAlignOption(Parcel in) {
        super(in);
        int tmpAlign = in.readInt();
        // Must read in the order writeToParcel wrote: base fields, then the align ordinal, then
        // the image array.
        this.align = tmpAlign == -1 ? null : Paint.Align.values()[tmpAlign];
        this.alignSources = in.createTypedArray(ImageSource.CREATOR);
    }

    public static final Creator<TextStickerAlignOption> CREATOR = new Creator<TextStickerAlignOption>() {
        @Override
        public TextStickerAlignOption createFromParcel(Parcel source) {
            return new TextStickerAlignOption(source);
        }

        @Override
        public TextStickerAlignOption[] newArray(int size) {
            return new TextStickerAlignOption[size];
        }
    };
}
