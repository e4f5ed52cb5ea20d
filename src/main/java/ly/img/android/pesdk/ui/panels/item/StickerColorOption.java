/*
 * An option entry that carries a colour and draws its own thumbnail as a square filled with that
 * colour, made fresh on each request. The colour is parcelled after OptionItem's fields and can be
 * changed later with setColor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;



/**
 * A colour option of the sticker tool: its thumbnail is a swatch of the sticker's colour.
 */
public class StickerColorOption extends OptionItem {
  public static final Creator<StickerColorOption> CREATOR = new Creator<StickerColorOption>() {
    @Override
    public StickerColorOption createFromParcel(Parcel source) {
      return new StickerColorOption(source);
    }

    @Override
    public StickerColorOption[] newArray(int size) {
      return new StickerColorOption[size];
    }
  };

  @ColorInt
  private int color;

  public StickerColorOption(int id, @ColorInt int color) {
    super(id);
    this.color = color;
  }

  protected StickerColorOption(Parcel in) {
    super(in);
    color = in.readInt();
  }

  @ColorInt
  public int getColor() {
    return color;
  }

  public void setColor(@ColorInt int color) {
    this.color = color;
  }

  /**
   * False makes DefaultViewHolder skip the static image source and draw the bitmap through
   * createAsyncData instead.
   */
  @Override
  public boolean hasStaticThumbnail() {
    return false;
  }

  @Override
  public boolean hasThumbnail() {
    return true;
  }

  @Nullable
  @Override
  public Bitmap getThumbnailBitmap(int maxWidth) {
    // A width of 0 or less becomes 1, because createBitmap rejects empty sizes; a maxWidth of 96
    // gives a 96 by 96 swatch.
    Bitmap swatch = Bitmap.createBitmap(Math.max(maxWidth, 1), Math.max(maxWidth, 1), Bitmap.Config.ARGB_8888);
    swatch.eraseColor(color);
    return swatch;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
  }
}
