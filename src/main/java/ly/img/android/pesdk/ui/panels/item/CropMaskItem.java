/*
 * A crop aspect entry shown with the crop mask layout and CropMaskViewHolder instead of those of
 * CropAspectItem. It inherits naming, label resolving and parcelling unchanged.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;
import uicore.R;

/**
 * A masked crop aspect (a shape the image is cut to), shown with its mask by CropMaskViewHolder.
 */
public class CropMaskItem extends CropAspectItem {
  public static final Creator<CropMaskItem> CREATOR = new Creator<CropMaskItem>() {
    @Override
    public CropMaskItem createFromParcel(Parcel source) {
      return new CropMaskItem(source);
    }

    @Override
    public CropMaskItem[] newArray(int size) {
      return new CropMaskItem[size];
    }
  };

  /**
   * This is the only public constructor, so a mask item always gets its name from a string
   * resource, never from a plain string.
   */
  public CropMaskItem(@NonNull String id, @StringRes int name, @Nullable ImageSource icon) {
    super(id, name, icon);
  }

  protected CropMaskItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_crop_mask;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
    return CropMaskViewHolder.class;
  }
}
