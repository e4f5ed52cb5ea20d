/*
 * A list entry identified by an int that the owning tool reads back with getId. The number is
 * written after AbstractItem's fields in a Parcel and read back in the same order. Within one
 * class, it alone decides equality and hash.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.resources.ResourceIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A tool option in a list: a number that the panel acts on, a name and an icon. Options of the
 * same class and number are equal.
 */
public class OptionItem extends AbstractItem {
  public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
    @Override
    public OptionItem createFromParcel(Parcel source) {
      return new OptionItem(source);
    }

    @Override
    public OptionItem[] newArray(int size) {
      return new OptionItem[size];
    }
  };

  protected int id;

  public OptionItem(int id) {
    super();
    this.id = id;
  }

  public OptionItem(int id, @StringRes int name) {
    super(name);
    this.id = id;
  }

  public OptionItem(int id, @Nullable String name) {
    super(name);
    this.id = id;
  }

  public OptionItem(int id, @StringRes int name, @Nullable ImageSource icon) {
    super(name, icon);
    this.id = id;
  }

  public OptionItem(int id, @Nullable String name, @Nullable ImageSource icon) {
    super(name, icon);
    this.id = id;
  }

  protected OptionItem(Parcel in) {
    super(in);
    id = in.readInt();
  }

  public int getId() {
    return id;
  }

  @Override
  public int getLayout() {
    return ResourceIds.Layout.optionItem;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(id);
  }

  @Override
  public boolean equals(Object o) {
    // Name and icon are ignored. getClass rather than instanceof keeps a FocusOption and a
    // FrameOption with id 1 apart.
    return this == o || (o != null && getClass() == o.getClass() && id == ((OptionItem) o).id);
  }

  @Override
  public int hashCode() {
    // Returning the id gives equal options equal hashes, because equals compares only the id.
    return id;
  }
}
