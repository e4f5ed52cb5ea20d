/*
 * Base for text sticker options. The id constructor looks up a title and an icon resource in two
 * static tables before calling OptionItem, and the align and color subclasses build on it with the
 * same ids. Titles exist for ids 0 to 13, and any other id throws. TextStickerQuickOption also
 * uses the title table, while the icon table returns 0 for ids with no entry.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import app.resources.ResourceIds;

import text.TextStrings;

/**
 * Non selectable option item of the text sticker options.
 */
public class TextStickerOption extends OptionItem {

    public TextStickerOption(int id) {
        // The title table decides which ids can be built: id 14, for example, makes getTitleResId
        // throw before super runs.
        super(id, getTitleResId(id), ImageSource.create(getImageResId(id)));
    }


    public static int getTitleResId(int id) {
        switch (id) {
            case 0:
                return TextStrings.Drawables.option0Title;

            case 1:
                return TextStrings.Drawables.option1Title;

            case 2:
                return TextStrings.Drawables.option2Title;

            case 3:
                return TextStrings.Drawables.option3Title;

            case 4:
                return TextStrings.Drawables.option4Title;

            case 5:
                return TextStrings.Drawables.option5Title;

            case 6:
                return TextStrings.Drawables.option6Title;

            case 7:
                return TextStrings.Drawables.option7Title;

            case 8:
                return TextStrings.Drawables.option8Title;

            case 9:
                return TextStrings.Drawables.option9Title;

            case 10:
                return TextStrings.Drawables.option10Title;

            case 11:
                // Ids 11 and 12 reuse two sticker option titles from the shared strings.
                return ResourceIds.Strings.stickerOption9Title;

            case 12:
                return ResourceIds.Strings.stickerOption8Title;

            case 13:
                return TextStrings.Drawables.option13Title;


            default:
                throw new RuntimeException();
        }
    }

    /**
     * Only ids 2, 6, 7, 8, 9 and 13 have an icon here.
     */
    public static int getImageResId(int id) {
        switch (id) {
            case 2:
                return TextStrings.AlignImages.option2Image;

            case 13:
                return ResourceIds.Drawable2.stickerOption16Icon;

            case 6:
                return ResourceIds.Drawable2.stickerOption3Icon;


            case 7:
                return ResourceIds.Drawable2.stickerOption4Icon;

            case 8:
                return ResourceIds.Drawable2.textOption8Icon;

            case 9:
                return ResourceIds.Drawable2.stickerOption7Icon;


            default:
                // Every other id, for example 0 or 4, gets 0 in place of a resource id; the color
                // subclass draws its own thumbnail instead.
                return 0;
        }
    }

    @Override
    public boolean hasStaticThumbnail() {
        // True for plain options; the align and color subclasses override this with false because
        // their images change.
        return true;
    }

    @Override
    public boolean isSelectable() {
        // The align and color subclasses inherit this false, since neither overrides it.
        return false;
    }

    @Override
    public int getLayout() {
        return ResourceIds.Layout.optionItem;
    }

    @Override
    public Bitmap getThumbnailBitmap(int scaleSize) {
        // A subclass that overrides the no-argument getter to call this one must also override
        // this one, or the two would call each other endlessly; TextStickerColorOption overrides
        // both.
        return getThumbnailBitmap();
    }
    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    public TextStickerOption(Parcel in) {
        // No extra fields here; subclasses read their own after calling this.
        super(in);
    }

    public static final Creator<TextStickerOption> CREATOR = new Creator<TextStickerOption>() {
        @Override
        public TextStickerOption createFromParcel(Parcel source) {
            return new TextStickerOption(source);
        }

        @Override
        public TextStickerOption[] newArray(int size) {
            return new TextStickerOption[size];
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
