package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import app.resources.ResourceIds;

/**
 * Holder class for a tool button.
 * Tool items are not selectable.
 */
public class ToolItem extends AbstractIdItem {
    /**
     * Needed so parcels are rebuilt as ToolItem and keep its non-selectable behaviour.
     */
    public static final Creator<ToolItem> CREATOR = new Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel source) {
            return new ToolItem(source);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
        }
    };

    /**
     * Holder class for a tool button.
     *
     * @param identifier the tool identifier
     * @param name       the string resource of the name
     * @param image      the thumbnail image
     */
    public ToolItem(String identifier, @StringRes int name, ImageSource image) {
        // The name is a string resource; the overload below takes literal text.
        super(identifier, name, image);
    }


    /**
     * Holder class for a tool button.
     *
     * @param identifier the tool identifier
     * @param name       the name
     * @param image      the thumbnail image
     */
    public ToolItem(String identifier, String name, ImageSource image) {
        super(identifier, name, image);
    }

    @Override
    public boolean isSelectable() {
        // Tool items act only as buttons and never become the selected item.
        return false;
    }

    @Override
    public int getLayout() {
        return ResourceIds.Layout.toolItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        // The toolItem layout is bound by DefaultViewHolder, so a change to one needs a matching
        // change to the other.
        return DefaultViewHolder.class;
    }

    // ################################################
    // ############# Parcelable          ##############
    // ################################################
    public ToolItem(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No own fields; the Parcel constructor reads back only the superclass state.
        super.writeToParcel(dest, flags);
    }
}
