/*
 * Base of the items shown in ItemAdapter lists. It holds a name, either as text or as a string
 * resource id, and an optional ImageSource thumbnail. It answers the DataSourceInterface questions
 * with defaults that subclasses override, such as DefaultViewHolder and always selectable. Its
 * fields are written to and read from a Parcel in a fixed order, which subclasses extend by
 * appending their own fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * An entry of an item list: a name (text or a string resource) and an optional thumbnail, shown
 * by default through {@link DefaultViewHolder}.
 */
public abstract class AbstractItem implements DataSourceInterface {
  /** Edge length in pixels of getThumbnailBitmap() without a width. */
  public static final int DEFAULT_THUMBNAIL_SIZE = 256;

  @Nullable
  protected String name;
  /**
   * 0 means no resource is set, and getName then returns the text name.
   */
  @StringRes
  protected int nameRes;
  @Nullable
  protected ImageSource thumbnailSource;
  /**
   * Not written to the parcel, so every item starts clean, including one rebuilt from a parcel.
   */
  private boolean isDirty = false;

  public AbstractItem() {
  }

  public AbstractItem(@Nullable String name) {
    this.name = name;
  }

  public AbstractItem(@StringRes int name) {
    this.nameRes = name;
  }

  public AbstractItem(@Nullable String name, @Nullable ImageSource thumbnailSource) {
    this.name = name;
    this.thumbnailSource = thumbnailSource;
  }

  public AbstractItem(@StringRes int name, @Nullable ImageSource thumbnailSource) {
    this.nameRes = name;
    this.thumbnailSource = thumbnailSource;
  }

  protected AbstractItem(Parcel in) {
    // The read order of name, nameRes and thumbnail must match writeToParcel exactly.
    name = in.readString();
    nameRes = in.readInt();
    thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
  }

  /** The text name, or else the named string resource, or null. */
  @Nullable
  @Override
  public String getName() {
    // Text takes precedence. The resource is resolved only when no text is set, and through
    // SdkContext at call time rather than when the item is built.
    if (name == null && nameRes != 0) {
      return SdkContext.getResources().getString(nameRes);
    }
    return name;
  }

  @Nullable
  public ImageSource getThumbnailSource() {
    return thumbnailSource;
  }

  public boolean hasThumbnail() {
    return thumbnailSource != null;
  }

  /** True if the thumbnail is a fixed image that a view can show as it is. */
  public boolean hasStaticThumbnail() {
    return thumbnailSource != null && thumbnailSource.isStaticImage();
  }

  /** The thumbnail's drawable resource, or 0. */
  public int getThumbnailResId() {
    // Returns 0 when there is no thumbnail.
    return thumbnailSource == null ? 0 : thumbnailSource.getResourceId();
  }

  @Nullable
  public Bitmap getThumbnailBitmap() {
    return getThumbnailBitmap(DEFAULT_THUMBNAIL_SIZE);
  }

  @Nullable
  public Bitmap getThumbnailBitmap(int maxWidth) {
    // maxWidth bounds both width and height, so the default call asks for at most 256 by 256
    // pixels; a missing thumbnail gives null.
    return thumbnailSource == null ? null : thumbnailSource.getBitmap(maxWidth, maxWidth, true);
  }

  @Override
  public int getLayout(String name) {
    // The name argument is ignored, so every name gets the same layout.
    return getLayout();
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean isDirty() {
    return isDirty;
  }

  @Override
  public void setDirtyFlag(boolean isDirty) {
    this.isDirty = isDirty;
  }

  @Override
  public void onBind(View view) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Subclasses call this first and append their own fields, and their Parcel constructors read
    // in the same order.
    dest.writeString(name);
    dest.writeInt(nameRes);
    dest.writeParcelable(thumbnailSource, flags);
  }
}
