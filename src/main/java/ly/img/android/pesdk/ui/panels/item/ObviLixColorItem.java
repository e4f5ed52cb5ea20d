/*
 * Color item that keeps everything ColorItem stores and parcels. It changes only the row layout
 * and the view holder class an ItemAdapter uses to show it.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

import app.resources.ResourceIds;

/**
 * Text design color item.
 */
public class ObviLixColorItem extends ColorItem {
    /**
     * Needed so that items read back from a Parcel are rebuilt as ObviLixColorItem, keeping this
     * layout and view holder instead of the base class ones.
     */
    public static final Creator<ObviLixColorItem> CREATOR = new Creator<ObviLixColorItem>() {
        @Override
        public ObviLixColorItem createFromParcel(Parcel source) {
            return new ObviLixColorItem(source);
        }

        @Override
        public ObviLixColorItem[] newArray(int size) {
            return new ObviLixColorItem[size];
        }
    };

    /**
     * Simple Constructor
     *
     * @param identifer the identifier of the item
     * @param color     the selectable color
     */
    public ObviLixColorItem(String identifer, ColorAsset color) {
        super(identifer, color);
    }

    /**
     * Simple Constructor
     *
     * @param id    the id of the item
     * @param color the selectable color
     */
    public ObviLixColorItem(int id, ColorAsset color) {
        super(id, color);
    }

    @Override
    public int getLayout() {
        // This layout and the holder returned by getViewHolderClass must stay matched, since the
        // adapter binds this layout with that holder class.
        return ResourceIds.Layout.colorItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    // ################################################
    // ############# Parcelable          ##############
    // ################################################

    public ObviLixColorItem(Parcel in) {
        // Adds no fields of its own, so reading is left wholly to ColorItem, mirroring
        // writeToParcel below.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
