/*
 * Builds a bitmap by drawing an optional base image and then an optional tint mask recolored with
 * a requested color on top of it. The result comes from a shared bitmap pool, or is the shared
 * empty bitmap when neither source gives a size. release hands the result back to the pool and
 * recycles both sources, so it belongs after the caller is done with the rendered bitmap. Only the
 * two sources travel through a Parcel.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import app.layout.Bitmaps;
import app.layout.BitmapPool;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;

public class ColorFillSource implements Parcelable {
  @Nullable public ImageSource tintSource;
  @Nullable public ImageSource baseSource;
  public Paint paint = new Paint();
  /**
   * Holds the bitmap from the last render so release can return it to the pool.
   */
  public Bitmap resultBitmap;

  public ColorFillSource(@Nullable ImageSource baseSource, @Nullable ImageSource tintSource) {
    this.tintSource = tintSource;
    this.baseSource = baseSource;
  }

  @CheckResult
  @NonNull
  public Bitmap render(int color) {
    Bitmap tintBitmap = null;
    Bitmap baseBitmap = null;
    ImageSize size;

    if (tintSource != null) {
      tintBitmap = tintSource.getBitmap();
    }

    if (baseSource != null) {
      baseBitmap = baseSource.getBitmap();
    }

    // The base size wins when both exist; both images are drawn at 0,0 without scaling.
    if (baseSource != null) {
      size = baseSource.getSize();
    } else if (tintSource != null) {
      size = tintSource.getSize();
    } else {
      size = ImageSize.ZERO;
    }

    // With no source or a zero size, the shared Bitmaps.NOTHING_BITMAP is returned and nothing is taken
    // from the pool.
    if (!size.isZero()) {
      resultBitmap = BitmapPool.getInstance().obtain(size.width, size.height, Bitmap.Config.ARGB_8888);
      Canvas drawCanvas = new Canvas(resultBitmap);

      if (baseBitmap != null) {
        // The paint is shared across renders, and the tint pass leaves its filter and alpha set,
        // so both are reset before the base is drawn.
        paint.setColorFilter(null);
        paint.setAlpha(0xFF);

        drawCanvas.drawBitmap(baseBitmap, 0, 0, paint);
      }

      if (tintBitmap != null) {
        // The lighting filter scales each tint channel by the matching channel of color, so a
        // white mask pixel takes the color's RGB; the filter ignores alpha, so the color's alpha
        // goes on the paint instead.
        paint.setColorFilter(new LightingColorFilter(color, 1));
        paint.setAlpha(Color.alpha(color));

        drawCanvas.drawBitmap(tintBitmap, 0, 0, paint);
      }
    } else {
      resultBitmap = Bitmaps.NOTHING_BITMAP;
    }

    return resultBitmap;
  }

  public void release() {
    // The shared empty bitmap must never go into the pool.
    if (resultBitmap != Bitmaps.NOTHING_BITMAP) {
      BitmapPool.getInstance().recycle(resultBitmap);
    }

    if (baseSource != null) {
      baseSource.recycle();
    }
    if (tintSource != null) {
      tintSource.recycle();
    }

    // With both sources null, a later render finds a zero size and returns the empty bitmap.
    baseSource = null;
    tintSource = null;
    resultBitmap = null;
  }



  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Tint is written before base, and the constructor reading the Parcel must keep that order.
    dest.writeParcelable(this.tintSource, flags);
    dest.writeParcelable(this.baseSource, flags);
  }

  public ColorFillSource(Parcel in) {
    this.tintSource = in.readParcelable(ImageSource.class.getClassLoader());
    this.baseSource = in.readParcelable(ImageSource.class.getClassLoader());
  }

  public static final Parcelable.Creator<ColorFillSource> CREATOR = new Parcelable.Creator<ColorFillSource>() {
    @Override
    public ColorFillSource createFromParcel(Parcel source) {
      return new ColorFillSource(source);
    }

    @Override
    public ColorFillSource[] newArray(int size) {
      return new ColorFillSource[size];
    }
  };
}
