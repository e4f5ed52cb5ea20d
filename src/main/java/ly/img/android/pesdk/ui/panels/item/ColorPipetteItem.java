/*
 * A colour list entry for the pipette that also carries the last point the pipette picked at.
 * ColorViewHolder writes both that point and the picked colour into it as the pipette moves. The
 * point travels with the item through a Parcel, after the fields of ColorItem.
 */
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

  /** Where the pipette picked last, in ui coordinates; -1 while it has picked nowhere. */
  public float positionX = -1f;
  public float positionY = -1f;

  public ColorPipetteItem(@StringRes int name) {
    // The swatch starts as ColorAsset(0) and keeps that colour until setColor replaces it.
    super(name, new ColorAsset(0));
  }

  /**
   * Reads the two coordinates after ColorItem's own fields, in the same order that writeToParcel
   * writes them.
   */
  protected ColorPipetteItem(Parcel in) {
    super(in);
    positionX = in.readFloat();
    positionY = in.readFloat();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(positionX);
    dest.writeFloat(positionY);
  }

  public void setPosition(float positionX, float positionY) {
    this.positionX = positionX;
    this.positionY = positionY;
  }

  public float getPositionX() {
    return positionX;
  }

  public float getPositionY() {
    return positionY;
  }

  /** Like the pipette's own position, both values must be above 0. */
  public boolean hasPosition() {
    // The -1 start values fail this test, so a fresh pipette reports no position; a point such as
    // (0, 5) fails too, because 0 is not above 0.
    return positionX > 0f && positionY > 0f;
  }

  /** Sets the colour the swatch shows. */
  public void setColor(ColorAsset color) {
    colorAsset = color;
  }
}
