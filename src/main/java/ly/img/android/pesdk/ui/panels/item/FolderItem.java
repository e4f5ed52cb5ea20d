/*
 * An entry that holds a list of other id items and, as a list entry itself, opens or closes rather
 * than being selected. Its items come from the constructor's list or from a Parcel. getItemList
 * hands out the live list, so changes made through it show in the folder.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import uicore.R;

/**
 * A folder of items in a list (for example a filter category); its items are searched by id
 * through the folder.
 */
public class FolderItem extends AbstractIdItem {
  public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
    @Override
    public FolderItem createFromParcel(Parcel source) {
      return new FolderItem(source);
    }

    @Override
    public FolderItem[] newArray(int size) {
      return new FolderItem[size];
    }
  };

  @NonNull
  private final DataSourceIdItemList<AbstractIdItem> itemList = new DataSourceIdItemList<>();

  public FolderItem(@NonNull String id, @StringRes int name, @Nullable ImageSource icon, @NonNull List<? extends AbstractIdItem> items) {
    super(id, name, icon);
    itemList.addAll(items);
  }

  protected FolderItem(Parcel in) {
    super(in);
    // Reads the items into a plain ArrayList first and then adds them in one step. This matches
    // the order writeToParcel uses: the inherited fields first, then the list.
    ArrayList<AbstractIdItem> read = new ArrayList<>();
    in.readList(read, AbstractIdItem.class.getClassLoader());
    itemList.addAll(read);
  }

  @NonNull
  public DataSourceIdItemList<AbstractIdItem> getItemList() {
    return itemList;
  }

  /** A tap opens or closes the folder; the selection stays on the chosen item. */
  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(itemList);
  }
}
