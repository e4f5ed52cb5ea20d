/*
 * An entry for a filter in a list, with a name resource and no icon of its own. Its filter layout
 * and ImageFilterViewHolder show it, and it keeps only AbstractIdItem's fields in a Parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import uicore.R;

/**
 * A filter in the filter tool's list, previewed on the image by ImageFilterViewHolder.
 */
public class FilterItem extends AbstractIdItem {
  public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
    @Override
    public FilterItem createFromParcel(Parcel source) {
      return new FilterItem(source);
    }

    @Override
    public FilterItem[] newArray(int size) {
      return new FilterItem[size];
    }
  };

  /**
   * The icon passed on is always null, so this item never carries an image source of its own.
   */
  public FilterItem(@NonNull String id, @StringRes int name) {
    super(id, name, null);
  }

  protected FilterItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_filter;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
    return ImageFilterViewHolder.class;
  }
}
