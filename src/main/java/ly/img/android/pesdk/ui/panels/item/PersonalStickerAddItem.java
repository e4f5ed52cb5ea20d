/*
 * A list entry that acts as a button: it has an id, a name resource and an icon, and is shown with
 * the option layout. It reports itself as not selectable, so a tap never moves the selection onto
 * it.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uicore.R;

/**
 * The sticker category list's entry that adds a sticker of the user's own; a button, never selected.
 */
public class PersonalStickerAddItem extends AbstractIdItem {
  public static final Creator<PersonalStickerAddItem> CREATOR = new Creator<PersonalStickerAddItem>() {
    @Override
    public PersonalStickerAddItem createFromParcel(Parcel source) {
      return new PersonalStickerAddItem(source);
    }

    @Override
    public PersonalStickerAddItem[] newArray(int size) {
      return new PersonalStickerAddItem[size];
    }
  };

  public PersonalStickerAddItem(@NonNull String id, @StringRes int name, @Nullable ImageSource icon) {
    super(id, name, icon);
  }

  protected PersonalStickerAddItem(Parcel in) {
    super(in);
  }

  /**
   * Returning false keeps the selection on the previously chosen entry when this one is tapped.
   */
  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_option;
  }
}
