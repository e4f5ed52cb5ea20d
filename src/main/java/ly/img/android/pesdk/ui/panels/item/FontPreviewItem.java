/*
 * A list entry keyed by a font id and shown with the option layout, with a string name and no
 * icon.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import uicore.R;

/**
 * A font's name shown in that font, in the text tool's font preview list.
 */
public class FontPreviewItem extends AbstractIdItem {
  public static final Creator<FontPreviewItem> CREATOR = new Creator<FontPreviewItem>() {
    @Override
    public FontPreviewItem createFromParcel(Parcel source) {
      return new FontPreviewItem(source);
    }

    @Override
    public FontPreviewItem[] newArray(int size) {
      return new FontPreviewItem[size];
    }
  };

  /**
   * fontId becomes the item's id, so two previews of the same font share one id.
   */
  public FontPreviewItem(@NonNull String fontId, @Nullable String name) {
    super(fontId, name, null);
  }

  protected FontPreviewItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_option;
  }
}
