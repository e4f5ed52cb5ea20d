/*
 * A sticker category entry that owns the list of its ImageStickerItems and is shown with the
 * sticker category layout. The list is filled once, from the constructor or a Parcel. getItems
 * hands out that same list, so adding or removing through it changes the category.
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
 * A category of the sticker tool, holding its image stickers.
 */
public class StickerCategoryItem extends AbstractIdItem {
  public static final Creator<StickerCategoryItem> CREATOR = new Creator<StickerCategoryItem>() {
    @Override
    public StickerCategoryItem createFromParcel(Parcel source) {
      return new StickerCategoryItem(source);
    }

    @Override
    public StickerCategoryItem[] newArray(int size) {
      return new StickerCategoryItem[size];
    }
  };

  @NonNull
  private final DataSourceIdItemList<ImageStickerItem> items = new DataSourceIdItemList<>();

  public StickerCategoryItem(@NonNull String id, @StringRes int name, @Nullable ImageSource preview, @NonNull List<? extends ImageStickerItem> items) {
    super(id, name, preview);
    this.items.addAll(items);
  }

  protected StickerCategoryItem(Parcel in) {
    super(in);
    // The stickers follow the inherited fields in the Parcel, which is the order writeToParcel
    // uses. They are read into a plain list and then added in one call.
    ArrayList<ImageStickerItem> read = new ArrayList<>();
    in.readList(read, ImageStickerItem.class.getClassLoader());
    items.addAll(read);
  }

  @NonNull
  public DataSourceIdItemList<ImageStickerItem> getItems() {
    return items;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(items);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_sticker_category;
  }
}
