/*
 * Quick option entry for text stickers that takes its title from TextStickerOption's title table
 * and its icon from its own table. The two option kinds therefore share names for the same id. The
 * title table limits valid ids to 0 to 13, and ids missing from the icon table here fall back to a
 * default.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import app.resources.ResourceIds;

/**
 * Option for the text sticker quick option list, titled like the matching {@link TextStickerOption}.
 */
public class TextStickerQuickOption extends OptionItem {
    public TextStickerQuickOption(int id) {
        // Arguments are evaluated left to right, so an id outside 0 to 13 throws in the title
        // lookup before any icon is looked up.
        super(id, TextStickerOption.getTitleResId(id), ImageSource.create(getImageResId(id)));
    }


    public static int getImageResId(int id) {
        switch (id) {
            case 0:
                return ResourceIds.Drawable2.textQuickOption0Icon;
            case 10:
                return ResourceIds.Drawable2.stickerOption5Icon;
            case 7:
                return ResourceIds.Drawable2.textQuickOption7Icon;
            case 6:
                return ResourceIds.Drawable2.textQuickOption6Icon;
            case 9:
                return ResourceIds.Drawable2.stickerOption7Icon;
            case 1:
                return ResourceIds.Drawable2.textQuickOption1Icon;
            default:
                // Ids without their own icon, for example 2 or 13, get the default icon, not 0 as
                // in TextStickerOption.
                return ResourceIds.Drawable2.defaultOptionIcon;
        }
    }

    @Override
    public int getLayout() {
        // Uses the quick option row layout, unlike the option row that TextStickerOption uses.
        return ResourceIds.Layout.quickOptionItem;
    }

    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    public TextStickerQuickOption(Parcel in) {
        // Nothing beyond the base fields is parceled, in either direction.
        super(in);
    }

    public static final Creator<TextStickerQuickOption> CREATOR = new Creator<TextStickerQuickOption>() {
        @Override
        public TextStickerQuickOption createFromParcel(Parcel source) {
            return new TextStickerQuickOption(source);
        }

        @Override
        public TextStickerQuickOption[] newArray(int size) {
            return new TextStickerQuickOption[size];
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
