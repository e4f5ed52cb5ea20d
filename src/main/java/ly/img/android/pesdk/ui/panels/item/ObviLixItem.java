package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ObviLixViewHolder;

import obvilix.ObviLixStrings;

/**
 * Selectable item for a text design, shown with a {@link ObviLixViewHolder}.
 */
public class ObviLixItem extends AbstractIdItem {
    /**
     * Needed so parceled items are rebuilt as ObviLixItem rather than as the base item type.
     */
    public static final Creator<ObviLixItem> CREATOR = new Creator<ObviLixItem>() {
        @Override
        public ObviLixItem createFromParcel(Parcel source) {
            return new ObviLixItem(source);
        }

        @Override
        public ObviLixItem[] newArray(int size) {
            return new ObviLixItem[size];
        }
    };

    /**
     * Creates a text design item.
     *
     * @param identifier the item identifier
     * @param name       the string resource of the name
     * @param image      the thumbnail image
     */
    public ObviLixItem(String identifier, @StringRes int name, ImageSource image) {
        // The name is given as a string resource that is resolved later.
        super(identifier, name, image);
    }


    /**
     * Creates a text design item.
     *
     * @param identifier the item identifier
     * @param name       the name
     * @param image      the thumbnail image
     */
    public ObviLixItem(String identifier, String name, ImageSource image) {
        // The name is given as literal text instead of a resource.
        super(identifier, name, image);
    }

    @Override
    public boolean isSelectable() {
        // Text design items can always be selected, unlike ToolItem and TextStickerOption.
        return true;
    }


    @Override
    public int getLayout() {
        // The layout comes from the text design resources and is bound by ObviLixViewHolder
        // below, so the two must stay matched.
        return ObviLixStrings.ITEMS.obviLixItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return ObviLixViewHolder.class;
    }

    // ################################################
    // ############# Parcelable          ##############
    // ################################################


    public ObviLixItem(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the superclass fields, and the Parcel constructor reads only those back.
        super.writeToParcel(dest, flags);
    }
}
