/*
 * A view that draws a stroked rectangle of a set width to height ratio, centred inside its padding
 * and scaled to fit. Selection changes the stroke's alpha. Both setAspect and drawableStateChanged
 * invalidate, so the view redraws with the new ratio or state.
 */
package ly.img.android.pesdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Draws the outline of a crop aspect: the largest rectangle of the given width to height ratio
 * that fits the view, centred, in the view's foreground colour.
 */
public class CropAspectView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  private float aspect = 1f;

  public CropAspectView(Context context) {
    this(context, null);
  }

  public CropAspectView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CropAspectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    paint.setColor(0xFFFFFFFF);
  }

  /** Sets the width to height ratio to draw. */
  public void setAspect(float aspect) {
    this.aspect = aspect;
    invalidate();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Half the stroke lies outside the rectangle's edge, so the drawing area shrinks by that much
    // on each side to keep the stroke inside the view.
    float inset = paint.getStrokeWidth() / 2;
    float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset;
    float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * inset;
    // Nothing is drawn for an empty area or a ratio of zero or less, since either would give a
    // zero or negative size.
    if (width <= 0 || height <= 0 || aspect <= 0) {
      return;
    }
    // For a 100 by 60 view without padding and a stroke of 2, the area is 98 by 58. An aspect of 2
    // gives w = min(98, 116) = 98 and h = 49, placed at left 1 and top 5.5.
    float w = Math.min(width, height * aspect);
    float h = w / aspect;
    float left = getPaddingLeft() + inset + (width - w) / 2;
    float top = getPaddingTop() + inset + (height - h) / 2;
    rect.set(left, top, left + w, top + h);
    paint.setAlpha(isSelected() ? 255 : 160);
    canvas.drawRect(rect, paint);
  }
}
