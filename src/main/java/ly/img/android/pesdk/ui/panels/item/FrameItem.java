/*
 * An entry for a frame in a list, shown with the option layout; its thumbnail doubles as the icon
 * passed to AbstractIdItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uicore.R;

/**
 * A frame in the frame tool's list; its id is the frame asset's id.
 */
public class FrameItem extends AbstractIdItem {
  public static final Creator<FrameItem> CREATOR = new Creator<FrameItem>() {
    @Override
    public FrameItem createFromParcel(Parcel source) {
      return new FrameItem(source);
    }

    @Override
    public FrameItem[] newArray(int size) {
      return new FrameItem[size];
    }
  };

  /**
   * The two constructors differ only in whether the name is a string resource or a plain string;
   * the thumbnail may be null in both.
   */
  public FrameItem(@NonNull String id, @StringRes int name, @Nullable ImageSource thumbnail) {
    super(id, name, thumbnail);
  }

  public FrameItem(@NonNull String id, @Nullable String name, @Nullable ImageSource thumbnail) {
    super(id, name, thumbnail);
  }

  protected FrameItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_option;
  }
}
