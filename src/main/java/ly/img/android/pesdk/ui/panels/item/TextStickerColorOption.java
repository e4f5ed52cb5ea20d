/*
 * Option whose thumbnail ColorFillSource renders from a fill image and an overlay image, using the
 * current color index. setColorIndex changes the index, and the next thumbnail request renders
 * with it. Only ids 3 and 4 get a fill source in the constructor; for any other id colorFill stays
 * null. Both the index and the fill source are parceled after the base fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ColorFillSource;

import app.resources.ResourceIds;

/**
 * Text sticker option whose thumbnail is rendered in its current color.
 */
public class TextStickerColorOption extends TextStickerOption {
    public static final Creator<TextStickerColorOption> CREATOR = new Creator<TextStickerColorOption>() {
        @Override
        public TextStickerColorOption createFromParcel(Parcel source) {
            return new TextStickerColorOption(source);
        }

        @Override
        public TextStickerColorOption[] newArray(int size) {
            return new TextStickerColorOption[size];
        }
    };
    /**
     * Passed unchanged to colorFill.render on each thumbnail request.
     */
    public int colorIndex;
    public ColorFillSource colorFill;

    /**
     * Creates a color option.
     *
     * @param id                this options ID
     * @param initialColorIndex the initial color passed to the color fill
     */
    public TextStickerColorOption(int id, int initialColorIndex) {
        super(id);
        this.colorIndex = initialColorIndex;
        // Ids 3 and 4 each pair their own fill and overlay drawables; other ids match no case, so
        // colorFill keeps its default null.
        switch (id) {
            case 4:
                this.colorFill = new ColorFillSource(ImageSource.create(ResourceIds.Drawable2.colorOption4Fill),
                        ImageSource.create(ResourceIds.Drawable2.colorOption4Overlay));
                break;
            case 3:
                this.colorFill = new ColorFillSource(ImageSource.create(ResourceIds.Drawable2.colorOption3Fill),
                        ImageSource.create(ResourceIds.Drawable2.colorOption3Overlay));
                break;
        }
    }

    @Override
    public int getLayout() {
        return ResourceIds.Layout.optionItem;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public int getThumbnailResId() {
        // Returns 0 rather than a resource id, since the thumbnail is rendered in
        // getThumbnailBitmap instead.
        return 0;
    }

    @Nullable
    @Override
    public Bitmap getThumbnailBitmap() {
        // Routes the no-argument getter to the sized one, so both produce the same rendered image.
        return getThumbnailBitmap(0);
    }

    @Override
    public Bitmap getThumbnailBitmap(int scaleSize) {
        // Scale size is ignored; each call asks colorFill to render with the current colorIndex.
        return colorFill.render(colorIndex);
    }
    // ################################################
    // ############# Parcelable          ##############
    // ################################################


    public TextStickerColorOption(Parcel in) {
        super(in);
        // Read order must match writeToParcel: base fields, then colorIndex, then colorFill.
        this.colorIndex = in.readInt();
        this.colorFill = in.readParcelable(ColorFillSource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.colorIndex);
        dest.writeParcelable(this.colorFill, flags);
    }
}
