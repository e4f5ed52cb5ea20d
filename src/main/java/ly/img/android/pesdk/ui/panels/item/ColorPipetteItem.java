package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.config.ColorAsset;

/**
 * The colour list's pipette: selecting it lets the user pick a colour from the image; its swatch
 * shows the colour picked last.
 */
public class ColorPipetteItem extends ColorItem {
  public static final Creator<ColorPipetteItem> CREATOR = new Creator<ColorPipetteItem>() {
    @Override
    public ColorPipetteItem createFromParcel(Parcel source) {
      return new ColorPipetteItem(source);
    }

    @Override
    public ColorPipetteItem[] newArray(int size) {
      return new ColorPipetteItem[size];
    }
  };

  public ColorPipetteItem(@StringRes int name) {
    super(name, new ColorAsset(0));
  }

  protected ColorPipetteItem(Parcel in) {
    super(in);
  }

  /** Sets the colour the swatch shows. */
  public void setColor(ColorAsset color) {
    colorAsset = color;
  }
}
