/*
 * An entry for an overlay in a list, with a string name and a thumbnail used as its icon. The
 * overlay layout and OverlayViewHolder show it, and it keeps only AbstractIdItem's fields in a
 * Parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import uicore.R;

/**
 * An overlay in the overlay tool's list; its id is the overlay asset's id, and OverlayViewHolder
 * shows the intensity on the selected one.
 */
public class OverlayItem extends AbstractIdItem {
  public static final Creator<OverlayItem> CREATOR = new Creator<OverlayItem>() {
    @Override
    public OverlayItem createFromParcel(Parcel source) {
      return new OverlayItem(source);
    }

    @Override
    public OverlayItem[] newArray(int size) {
      return new OverlayItem[size];
    }
  };

  /**
   * Only a string name is accepted here, unlike items whose constructors also take a name
   * resource.
   */
  public OverlayItem(@NonNull String id, @Nullable String name, @Nullable ImageSource thumbnail) {
    super(id, name, thumbnail);
  }

  protected OverlayItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_overlay;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
    return OverlayViewHolder.class;
  }
}
