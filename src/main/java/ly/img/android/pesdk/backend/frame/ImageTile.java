/*
 * Draws one ImageSource into a rectangle on a Canvas, either stretched to fill it or repeated
 * along one axis. drawTiled picks a whole number of tiles that spans the area and fetches one
 * bitmap at that tile size. It then steps the bounds field across the area, drawing only the tiles
 * that meet boundsRect. Every draw call on an instance overwrites that same bounds rect. The
 * Parcel form carries bounds and source.
 */
package ly.img.android.pesdk.backend.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.frame.FrameTileMode;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;

public class ImageTile implements Parcelable {

  public ImageSource source;

  // Helper rect to reduce unneeded allocations
  public RectF bounds = new RectF();

  public ImageTile(ImageSource source) {
    this.source = source;
  }

  /**
   * Draws the tile once, stretched over the whole area.
   */
  public void draw(Canvas canvas, RectF area, RectF boundsRect, Paint p) {
    drawTiled(canvas, area, FrameTileMode.Stretch, false, boundsRect, p);
  }

  public void drawTiled(Canvas canvas, RectF area, FrameTileMode tilingMode, boolean horizontal,
                        RectF boundsRect, Paint p) {
    // Nothing is fetched or drawn when the area lies wholly outside the visible bounds.
    if (!RectF.intersects(area, boundsRect)) {
      return;
    }
    if (tilingMode != FrameTileMode.Stretch) {
      ImageSize size = getSourceSize();
      int dominantCount;
      float factor;
      float tileWidth;
      float tileHeight;
      int expectedLength;
      float expectedSize;
      if (horizontal) {
        // Tiles are scaled to the area's height, and the count is how many scaled tiles cover the
        // width, rounded up and at least 1. For example, with an area 101×50 and a 100×100 source,
        // factor is 0.5, the count is ceil(101/50)=3, tileWidth is ceil(33.67)=34 and
        // expectedLength is 102.
        factor = area.height() / size.height;
        dominantCount = Math.max(1, (int) Math.ceil(area.width() / (float) (size.width *
            factor)));
        tileWidth = (float) ((int) Math.ceil(area.width() / (float) dominantCount));
        tileHeight = (float) ((int) Math.ceil(factor * (float) size.height));
        expectedLength = (int) (tileWidth * (float) dominantCount);
        expectedSize = area.width();
      } else {
        factor = area.width() / size.width;
        dominantCount = Math.max(1, (int) Math.ceil(area.height() / (float) (size.height *
            factor)));
        tileWidth = (float) ((int) Math.ceil(factor * (float) size.width));
        tileHeight = (float) ((int) Math.ceil(area.height() / (float) dominantCount));
        expectedLength = (int) (tileHeight * (float) dominantCount);
        expectedSize = area.height();
      }

      // diff is how many whole pixels the rounded-up tiles overshoot the area; in the 101-wide
      // example it is 102-101=1.
      int diff = expectedLength - (int) expectedSize;
      Bitmap bitmap = this.getTileBitmap(tileWidth, tileHeight, false);
      this.bounds.set(area.left, area.top, area.left + tileWidth, area.top + tileHeight);
      // Drawing goes into a layer bounded by area, so anything past the area edge is cut off;
      // restore at the end composites the layer.
      canvas.saveLayer(area, null, 31);
      float countPerError = (float) dominantCount;
      int result = diff;
      // The overshoot is absorbed by drawing some tiles 1 px shorter. result is the number of
      // tiles that stay full length when diff exceeds half the count; otherwise it is diff itself.
      // In the example, diff=1 and count=3 give result=1 and countPerError1=3, so the condition
      // holds only for i=3. The lengths are then 34+34+33=101.
      if ((float) diff > countPerError / 2.0F) {
        result = dominantCount - diff;
      }

      int countPerError1 = dominantCount / Math.max(1, result);
      boolean drawMirrored = diff != 0;

      // i counts tiles from 1 and feeds the every-Nth-tile test; the loop runs until the next tile
      // would start past the area.
      for (int i = 1; this.bounds.left < area.right && this.bounds.top < area.bottom; ++i) {
        this.modifyBoundsToMirror(drawMirrored && (diff > dominantCount / 2)
            == (i % countPerError1 != 0), horizontal);
        if (RectF.intersects(this.bounds, boundsRect)) {
          canvas.drawBitmap(bitmap, null, this.bounds, p);
        }

        // The next tile starts where the previous one, possibly shortened, ended, so each
        // shortening shifts all later tiles back by 1 px.
        if (horizontal) {
          this.bounds.left = this.bounds.right;
          this.bounds.right += tileWidth;
        } else {
          this.bounds.top = this.bounds.bottom;
          this.bounds.bottom += tileHeight;
        }
      }

      // The bitmap is fetched on every call, so it is recycled once all tiles are drawn.
      bitmap.recycle();
      canvas.restore();
    } else {
      // Stretch mode fetches one bitmap at the area size and draws it over the whole area.
      Bitmap bitmap = this.getTileBitmap(area.width(), area.height(), true);
      canvas.drawBitmap(bitmap, null, area, p);
    }
  }

  private boolean modifyBoundsToMirror(boolean modifyBounds, boolean horizontal) {
    if (modifyBounds) {
      if (horizontal) {
        this.bounds.right -= 1.0F;
      } else {
        this.bounds.bottom -= 1.0F;
      }
    }

    return modifyBounds;
  }

  public final Bitmap getSourceBitmap(int width, int height, boolean noBackCache) {
    return this.source.getBitmap(width, height, noBackCache);
  }

  public final Bitmap getTileBitmap(float width, float height, boolean noBackCache) {
    // Float sizes are rounded to the nearest whole pixel before the source is asked for a bitmap.
    return this.getSourceBitmap(Math.round(width), Math.round(height), noBackCache);
  }

  public ImageSize getSourceSize() {
    return this.source.getSize();
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Bounds are written before source, and the Parcel constructor reads them back in the same
    // order.
    dest.writeParcelable(this.bounds, flags);
    dest.writeParcelable(this.source, flags);
  }

  public ImageTile(Parcel in) {
    this.bounds = in.readParcelable(RectF.class.getClassLoader());
    this.source = in.readParcelable(ImageSource.class.getClassLoader());
  }

  public static final Parcelable.Creator<ImageTile> CREATOR = new Parcelable.Creator<ImageTile>() {
    @Override
    public ImageTile createFromParcel(Parcel source) {
      return new ImageTile(source);
    }

    @Override
    public ImageTile[] newArray(int size) {
      return new ImageTile[size];
    }
  };
}
