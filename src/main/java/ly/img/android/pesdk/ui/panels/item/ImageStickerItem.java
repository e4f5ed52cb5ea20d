/*
 * An entry for one image sticker, shown with the option layout and built from an id, a name and a
 * thumbnail that serves as its icon. StickerCategoryItem keeps these entries in its list and
 * writes them to a Parcel with it, and this class's CREATOR rebuilds them there.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uicore.R;

/**
 * An image sticker in a sticker category; its id is the sticker asset's id.
 */
public class ImageStickerItem extends AbstractIdItem {
  public static final Creator<ImageStickerItem> CREATOR = new Creator<ImageStickerItem>() {
    @Override
    public ImageStickerItem createFromParcel(Parcel source) {
      return new ImageStickerItem(source);
    }

    @Override
    public ImageStickerItem[] newArray(int size) {
      return new ImageStickerItem[size];
    }
  };

  public ImageStickerItem(@NonNull String id, @StringRes int name, @Nullable ImageSource thumbnail) {
    super(id, name, thumbnail);
  }

  public ImageStickerItem(@NonNull String id, @Nullable String name, @Nullable ImageSource thumbnail) {
    super(id, name, thumbnail);
  }

  protected ImageStickerItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_option;
  }
}
