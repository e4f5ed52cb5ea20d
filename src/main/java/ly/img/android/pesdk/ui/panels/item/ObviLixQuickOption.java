/*
 * Quick option whose title and icon are looked up from its numeric id by two static tables, both
 * called from the id constructor before the base OptionItem is built. Titles exist only for ids 0
 * to 5, and any other id makes construction throw. Icons fall back to a default for ids without
 * their own entry, so only the title table limits the valid ids.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import app.resources.ResourceIds;

import obvilix.ObviLixStrings;

/**
 * Option for the text design quick option list.
 */
public class ObviLixQuickOption extends OptionItem {
    /**
     * Needed so parcels are rebuilt as ObviLixQuickOption, not as OptionItem.
     */
    public static final Creator<ObviLixQuickOption> CREATOR = new Creator<ObviLixQuickOption>() {
        @Override
        public ObviLixQuickOption createFromParcel(Parcel source) {
            return new ObviLixQuickOption(source);
        }

        @Override
        public ObviLixQuickOption[] newArray(int size) {
            return new ObviLixQuickOption[size];
        }
    };

    public ObviLixQuickOption(int id) {
        // The lookups are static because their values must be ready before super runs.
        super(id, getTitleResId(id), ImageSource.create(getImageResId(id)));
    }

    public static int getTitleResId(int id) {
        switch (id) {
            case 0:
                return ObviLixStrings.TITLES.quickOption0Title;
            case 1:
                return ObviLixStrings.TITLES.quickOption1Title;
            case 2:
                return ObviLixStrings.TITLES.quickOption2Title;
            case 3:
                // Ids 3 and 4 borrow their titles from the sticker option strings.
                return ResourceIds.Strings.stickerOption9Title;
            case 4:
                return ResourceIds.Strings.stickerOption8Title;
            case 5:
                return ObviLixStrings.TITLES.quickOption5Title;
            default:
                // Reached for any id outside 0 to 5; since the constructor calls this, such ids
                // cannot be built.
                throw new RuntimeException();
        }
    }

    public static int getImageResId(int id) {
        switch (id) {
            case 0:
                // Id 0 starts with the same "invert off" image that ObviLixInvertOption shows
                // when not inverted.
                return ObviLixStrings.IMAGES.invertOff;
            case 2:
                return ResourceIds.Drawable2.stickerOption7Icon;
            case 5:
                return ResourceIds.Drawable2.textQuickOption0Icon;
            default:
                // Ids 1, 3 and 4 land here, so for example id 4 gets the default icon but its own
                // sticker title.
                return ResourceIds.Drawable2.defaultOptionIcon;
        }
    }


    @Override
    public int getLayout() {
        return ResourceIds.Layout.quickOptionItem;
    }

    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    public ObviLixQuickOption(Parcel in) {
        // No extra state, so parceling is left wholly to the base class.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
