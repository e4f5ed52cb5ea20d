/*
 * An entry for a font in a list whose id doubles as the key of the font asset. resolveAsset looks
 * that asset up in a ConfigMap through AbstractIdItem's getAsset.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import uicore.R;

/**
 * A font in the text tool's font list; its id is the font asset's id.
 */
public class FontItem extends AbstractIdItem {
  public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
    @Override
    public FontItem createFromParcel(Parcel source) {
      return new FontItem(source);
    }

    @Override
    public FontItem[] newArray(int size) {
      return new FontItem[size];
    }
  };

  public FontItem(@NonNull String id, @StringRes int name) {
    super(id, name, null);
  }

  public FontItem(@NonNull String id, @Nullable String name) {
    super(id, name, null);
  }

  protected FontItem(Parcel in) {
    super(in);
  }

  /** The id of the font asset. */
  @NonNull
  public String getIdentifier() {
    return getId();
  }

  /**
   * Passes the map, which may be null, straight to getAsset under this item's id; the result may
   * be null, as its annotation allows, so callers must check it.
   */
  @Nullable
  public FontAsset resolveAsset(@Nullable ConfigMap<FontAsset> fontMap) {
    return getAsset(fontMap);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_option;
  }
}
