/*
 * An entry for a crop aspect in a list, drawn with the crop item layout and CropViewHolder. When
 * it has no name, resolveName looks up its aspect asset in the given ConfigMap and builds a label
 * from the asset's width and height. getLabel simply passes that result on.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;
import uicore.R;

/**
 * A crop aspect in the transform tool's list; without a name it is labelled with its ratio.
 */
public class CropAspectItem extends AbstractIdItem {
  public static final Creator<CropAspectItem> CREATOR = new Creator<CropAspectItem>() {
    @Override
    public CropAspectItem createFromParcel(Parcel source) {
      return new CropAspectItem(source);
    }

    @Override
    public CropAspectItem[] newArray(int size) {
      return new CropAspectItem[size];
    }
  };

  public CropAspectItem(@NonNull String id) {
    super(id);
  }

  public CropAspectItem(@NonNull String id, @Nullable String name) {
    super(id, name, null);
  }

  public CropAspectItem(@NonNull String id, @StringRes int name, @Nullable ImageSource icon) {
    super(id, name, icon);
  }

  protected CropAspectItem(Parcel in) {
    super(in);
  }

  /** The name, or "width : height" of the aspect when it has none. */
  @Nullable
  public String resolveName(@NonNull ConfigMap<CropAspectAsset> cropAspectMap) {
    // The built label is stored in name, so later calls return it without looking up the asset
    // again. If the asset is missing, the result stays null and the next call tries again. For an
    // asset of width 16 and height 9, the label is "16 : 9".
    if (getName() == null) {
      CropAspectAsset asset = getAsset(cropAspectMap);
      if (asset != null) {
        name = asset.width + " : " + asset.height;
      }
    }
    return getName();
  }

  @Nullable
  public String getLabel(@NonNull ConfigMap<CropAspectAsset> cropAspectMap) {
    return resolveName(cropAspectMap);
  }

  @Override
  public int getLayout() {
    return R.layout.imgly_list_item_crop;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
    return CropViewHolder.class;
  }
}
