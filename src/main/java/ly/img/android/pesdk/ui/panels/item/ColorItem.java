/*
 * A colour list entry made of a name plus a ColorAsset, drawn by ColorViewHolder with the colour
 * item layout. It is rebuilt from a parcel through CREATOR, with the asset appended after the base
 * fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.resources.ResourceIds;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * A colour in a colour list, shown as a swatch by {@link ColorViewHolder}.
 */
public class ColorItem extends AbstractItem {
  /**
   * Rebuilds items through the protected Parcel constructor.
   */
  public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
    @Override
    public ColorItem createFromParcel(Parcel source) {
      return new ColorItem(source);
    }

    @Override
    public ColorItem[] newArray(int size) {
      return new ColorItem[size];
    }
  };

  @NonNull
  protected ColorAsset colorAsset;

  public ColorItem(String name, @NonNull ColorAsset color) {
    super(name);
    this.colorAsset = color;
  }

  public ColorItem(@StringRes int name, @NonNull ColorAsset color) {
    super(name);
    this.colorAsset = color;
  }

  protected ColorItem(Parcel in) {
    super(in);
    // Read after the base fields, in the same order writeToParcel writes them.
    colorAsset = in.readParcelable(ColorAsset.class.getClassLoader());
  }

  @NonNull
  public ColorAsset getColorAsset() {
    return colorAsset;
  }

  @Override
  public int getLayout() {
    return ResourceIds.Layout.colorItem;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
    return ColorViewHolder.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(colorAsset, flags);
  }

  @Override
  public boolean equals(Object o) {
    // Items are equal when class, colour asset and resolved name all match, so the same colour
    // under two names counts as two entries.
    return this == o || (o != null && getClass() == o.getClass() && colorAsset.equals(((ColorItem) o).colorAsset)
        && java.util.Objects.equals(getName(), ((ColorItem) o).getName()));
  }

  @Override
  public int hashCode() {
    // Only the colour is hashed; equal items always share a colour, so the hash stays consistent
    // with equals.
    return colorAsset.hashCode();
  }
}
