/*
 * Builds sticker panel option entries from a numeric id. The constructor looks up a title and an
 * icon in two static switch tables and hands both to OptionItem. The tables cover different ids:
 * titles exist for 0 to 14 and 16, icons for 1 to 7, 10 to 14 and 16. So only ids present in both
 * can be constructed, and only ids 10 to 13 report selectable.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import app.resources.ResourceIds;

import sticker.StickerStrings;

/**
 * Option item of the sticker options.
 */
public class StickerOption extends OptionItem {

    public StickerOption(int id) {
        // The icon table is the stricter one: ids 0, 8 and 9 have a title but no icon, so
        // constructing them throws "Option not supported".
        super(id, getTitleResId(id), ImageSource.create(getImageResId(id)));
    }


    public static int getImageResId(int id) {
        switch (id) {
            case 12:
                return StickerStrings.Images.option12Image;

            case 13:
                return ResourceIds.Drawable2.stickerOption13Icon;

            case 16:
                return ResourceIds.Drawable2.stickerOption16Icon;

            case 3:
                return ResourceIds.Drawable2.stickerOption3Icon;

            case 4:
                return ResourceIds.Drawable2.stickerOption4Icon;

            // Ids 1 and 2 share one icon, and share one title below, so they look alike while
            // keeping separate ids.
            case 2:
            case 1:
                return ResourceIds.Drawable2.stickerOption1Icon;

            case 5:
                return ResourceIds.Drawable2.stickerOption5Icon;

            case 6:
                // Id 6 has no icon of its own and uses the default option icon.
                return ResourceIds.Drawable2.defaultOptionIcon;

            case 7:
                return ResourceIds.Drawable2.stickerOption7Icon;

            case 14:
                return ResourceIds.Drawable2.stickerOption14Icon;


            case 10:
                return StickerStrings.Images.option10Image;


            case 11:
                return StickerStrings.Images.option11Image;

            default:
                // Thrown for 0, 8, 9, 15 and every id outside the listed cases.
                throw new RuntimeException("Option not supported");
        }
    }


    public static int getTitleResId(int id) {
        switch (id) {
            case 0:
                return StickerStrings.Drawables.option0Title;

            // Same pairing as in the icon table: ids 1 and 2 map to one title.
            case 1:
            case 2:
                return StickerStrings.Drawables.option1Title;

            case 3:
                return StickerStrings.Drawables.option3Title;

            case 4:
                return StickerStrings.Drawables.option4Title;


            case 5:
                return StickerStrings.Drawables.option5Title;

            case 6:
                return StickerStrings.Drawables.option6Title;

            case 7:
                return StickerStrings.Drawables.option7Title;

            case 8:
                // Ids 8 and 9 take titles from the shared string resources rather than the sticker
                // strings.
                return ResourceIds.Strings.stickerOption8Title;

            case 9:
                return ResourceIds.Strings.stickerOption9Title;

            case 10:
                return StickerStrings.Drawables.option10Title;

            case 11:
                return StickerStrings.Drawables.option11Title;

            case 12:
                return StickerStrings.Drawables.option12Title;

            case 13:
                return StickerStrings.Drawables.option13Title;

            case 16:
                return StickerStrings.Drawables.option16Title;

            case 14:
                return StickerStrings.Drawables.option14Title;

            default:
                // The message carries the id, unlike the message in the icon table.
                throw new RuntimeException("Option not supported id:" + id);
        }
    }


    @Override
    public boolean hasStaticThumbnail() {
        // True because the icon comes from a fixed resource and does not change with any state.
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Only ids 10, 11, 12 and 13 report selectable; every other id returns false.
        switch (id) {
            case 10:
            case 11:
            case 12:
            case 13:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getLayout() {
        return ResourceIds.Layout.optionItem;
    }

    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    public StickerOption(Parcel in) {
        // No extra fields, so reading and writing are left to OptionItem.
        super(in);
    }

    public static final Creator<StickerOption> CREATOR = new Creator<StickerOption>() {
        @Override
        public StickerOption createFromParcel(Parcel source) {
            return new StickerOption(source);
        }

        @Override
        public StickerOption[] newArray(int size) {
            return new StickerOption[size];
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
