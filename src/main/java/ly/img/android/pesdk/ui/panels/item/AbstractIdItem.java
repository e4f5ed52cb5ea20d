/*
 * Base class for list items keyed by a string id; the id finds the matching asset in a ConfigMap
 * and decides equality. In a parcel, the id follows the fields of AbstractItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * An item that stands for an asset: its id is the asset's id. Items with the same class and id
 * are equal.
 */
public abstract class AbstractIdItem extends AbstractItem {
  @NonNull
  protected String id;

  public AbstractIdItem(@NonNull String id) {
    super();
    this.id = id;
  }

  public AbstractIdItem(@NonNull String id, @StringRes int name, @Nullable ImageSource thumbnailSource) {
    super(name, thumbnailSource);
    this.id = id;
  }

  public AbstractIdItem(String id, @Nullable String name, @Nullable ImageSource thumbnailSource) {
    super(name, thumbnailSource);
    this.id = id;
  }

  protected AbstractIdItem(Parcel in) {
    super(in);
    // Read after super(in), in the same order writeToParcel writes: the base fields first, then
    // the id.
    id = in.readString();
  }

  @NonNull
  public String getId() {
    return id;
  }

  /** This item's asset in the map, or null. */
  public <T extends AbstractAsset> T getAsset(ConfigMap<T> configMap) {
    // Returns null for a null map; otherwise returns whatever the map holds under this item's id.
    return configMap == null ? null : configMap.get(getId());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(id);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes means items of different subclasses are never equal, even when their ids
    // match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return getId().equals(((AbstractIdItem) o).getId());
  }

  @Override
  public int hashCode() {
    // Only the id is hashed, in line with equals.
    return getId().hashCode();
  }
}
