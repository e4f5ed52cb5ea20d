/*
 * The base class for vertical slider views. When the size changes it derives the padded bounds and
 * a narrow track centered in them, then renders a thumb bitmap, a white bar with a drop shadow. A
 * touch maps the y position to a value from 0 to 1 along the track and passes it to the subclass
 * through setNormalizedValue. Subclasses draw the track and call drawThumb with the same 0 to 1
 * scale.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.layout.BitmapPool;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

public abstract class AbstractSliderView extends View {
  @NonNull
  public final Paint paint;
  @NonNull
  public final RectF bounds;
  @NonNull
  public final RectF track;
  /**
   * The display density, which scales every size in dp, such as the 20 dp track and the shadow
   * sizes.
   */
  public final float density;
  public Bitmap thumbBitmap;

  public AbstractSliderView(Context context) {
    this(context, null);
  }

  public AbstractSliderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AbstractSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    paint = new Paint();
    paint.setFilterBitmap(true);


    bounds = new RectF();
    track = new RectF();
    density = getResources().getDisplayMetrics().density;
  }

  /**
   * Centers the thumb horizontally on the track and vertically on the point at normalizedPosition
   * of the track height: 0 is the top and 1 is the bottom. Nothing is drawn before the first size
   * change builds the bitmap.
   */
  public void drawThumb(@NonNull Canvas canvas, float normalizedPosition) {
    if (thumbBitmap != null) {
      final float y = track.top + track.height() * normalizedPosition - (float) thumbBitmap.getHeight() / 2;
      final float x = track.centerX() - thumbBitmap.getWidth() / 2;
      canvas.drawBitmap(thumbBitmap, x, y, paint);
    }
  }

  /**
   * With a density of 2 the radius is 6, the offset 4 and the bar thickness 8. A bounds width of
   * 40 gives a 52 by 28 bitmap whose bar runs from (6,10) to (46,18), which leaves room for the
   * shadow on every side.
   */
  public final void buildShadowBitmap() {
    float shadowRadius = 3 * density;
    float shadowOffsetY = 2 * density;
    float shadowClearThickness = 4 * density;

    float clearWidth = bounds.width();
    float clearHeight = shadowClearThickness;
    float width = bounds.width() + shadowRadius * 2;
    float height = clearHeight + (shadowRadius + shadowOffsetY) * 2;

    Paint shadowPaint = new Paint();
    shadowPaint.setAntiAlias(true);
    shadowPaint.setStyle(Paint.Style.FILL);
    shadowPaint.setColor(0xffffffff);
    shadowPaint.setShadowLayer(shadowRadius, 0, shadowOffsetY, 0x7f000000);

    MultiRect clearRect = MultiRect.obtainRect(
            shadowRadius,
            (height - clearHeight) / 2f,
            clearWidth + shadowRadius,
            (clearHeight + height) / 2f
    );

    // The bitmap comes from a pool and is erased first, since a reused bitmap may still hold old
    // pixels.
    thumbBitmap = BitmapPool.getInstance().obtain(
            (int) Math.ceil(width),
            (int) Math.ceil(height),
            Bitmap.Config.ARGB_8888);
    thumbBitmap.eraseColor(0x00000000);
    Canvas tmpCanvas = new Canvas(thumbBitmap);
    tmpCanvas.drawRect(clearRect, shadowPaint);
    clearRect.recycle();
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    float left = getPaddingLeft();
    float top = getPaddingTop();
    float right = w - getPaddingRight();
    float bottom = h - getPaddingBottom();
    /*
     *bounds is the view without the padding
     */

    bounds.set(left, top, right, bottom);

    // The track is 20 dp wide and centered: a bounds width of 100 at a density of 2 gives a 40 px
    // track inset 30 px on each side, with the full bounds height.
    float trackWithThumbWidth = 20 * density;
    track.set(
            bounds.left + (bounds.width() - trackWithThumbWidth) / 2f,
            bounds.top,
            bounds.right - (bounds.width() - trackWithThumbWidth) / 2f,
            bounds.bottom
    );

    // The thumb is rebuilt on each size change because its width follows bounds.
    buildShadowBitmap();
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // A touch halfway down the track gives 0.5, and a touch above or below it clamps to 0 or 1.
    // Every event is consumed.
    float normalizedPosition = (event.getY() - track.top) / track.height();
    if (normalizedPosition < 0) {
      normalizedPosition = 0;
    } else if (normalizedPosition > 1) {
      normalizedPosition = 1;
    }
    setNormalizedValue(normalizedPosition);
    return true;
  }

  /**
   * Applies a normalized position of the slider
   *
   * @param normalizedValue to set from 0 to 1
   */
  public abstract void setNormalizedValue(float normalizedValue);
}
