/*
 * A saturation/brightness picking square for a color picker that paints the current hue as two
 * stacked gradients and a ring-shaped thumb at the selected point. Touches are mapped to fractions
 * of the drawing rectangle, stored as saturation and inverted brightness, and reported to the
 * listener as one ARGB color. The gradients and the thumb depend on the view size, so
 * onSizeChanged rebuilds both after it sets the bounds, and setHue rebuilds the gradients whenever
 * the hue changes. setColor goes the other way, splitting a color into hue, saturation and
 * brightness without notifying the listener.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.layout.BitmapPool;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.utils.ThreadUtils;

public class SelectView extends View {
  public Shader saturationShader;
  public Shader brightnessShader;
  public Bitmap thumbBitmap;

  public float hue = 0F;
  public float saturation = 0F;
  // Stored inverted: 0 is full brightness, 1 is black.
  public float brightness = 0F;

  @NonNull public final RectF bounds = new RectF();
  @NonNull public final Paint paint = new Paint();
  @NonNull public final RectF drawRect = new RectF();
  public final float density = getResources().getDisplayMetrics().density;

  public OnColorChangeListener listener;

  public SelectView(Context context) {
    this(context, null);
  }

  public SelectView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SelectView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setWillNotDraw(false);
  }

  /**
   * The saturation gradient runs horizontally from white to the pure hue, and the brightness
   * gradient runs vertically from transparent to opaque black; both span the current bounds, so
   * before the first onSizeChanged they have zero length.
   */
  public final void updateShaders() {
    int[] bColors = {
        Color.HSVToColor(0x00, new float[]{ hue, 1F, 1F }),
        Color.HSVToColor(0xFF, new float[]{ hue, 1F, 0F }),
    };
    int[] sColors = {
        Color.HSVToColor(0xFF, new float[]{ hue, 0F, 1F }),
        Color.HSVToColor(0xFF, new float[]{ hue, 1F, 1F }),
    };
    saturationShader = new LinearGradient(0, 0, bounds.width(), 0, sColors, new float[]{ 0F, 1F }, Shader.TileMode.CLAMP);
    brightnessShader = new LinearGradient(0, 0, 0, bounds.height(), bColors, new float[]{ 0F, 1F }, Shader.TileMode.CLAMP);
  }

  /**
   * Only final changes reach the listener; setColor passes false through setHue, so setting a
   * color from outside stays silent.
   */
  public final void notifyListener(boolean isFinal) {
    OnColorChangeListener currentListener = listener;
    if (currentListener != null && isFinal) {
      currentListener.onColorSelected(getColorSelection());
    }
  }

  /**
   * x and y are fractions from 0 to 1 of drawRect, and the bitmap is centred on that point: with
   * drawRect from 0 to 200 wide, x 0.5 and a 24-pixel thumb, left is 100 - 12 = 88.
   */
  public void drawThumb(@NonNull Canvas canvas, float x, float y) {
    if (thumbBitmap != null) {
      float left = drawRect.left + drawRect.width() * x - thumbBitmap.getWidth() / 2F;
      float top = drawRect.top + drawRect.height() * y - thumbBitmap.getHeight() / 2F;

      canvas.drawBitmap(thumbBitmap, left, top, paint);
    }
  }

  /**
   * At density 1 this gives an outer radius of 9, a shadow of 3 and an offset of 2, so the bitmap
   * is 24 wide and 28 tall; the extra height leaves room for the shadow cast downward.
   */
  public final void createThumbBitmap() {
    float outRadius = density * 9;
    float shadow = density * 3;
    float shadowOffset = density * 2;
    float desiredWidth = (outRadius + shadow) * 2;
    float desiredSize = desiredWidth + shadowOffset * 2;

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(density * 2F);
    paint.setShadowLayer(shadow, 0F, shadowOffset, 0x7F000000);

    float hy = desiredSize / 2F;
    // The oval spans x 3 to 21 and y 5 to 23 at density 1; the MultiRect is taken from a pool and
    // handed back with recycle once the oval is drawn.
    MultiRect bounds = MultiRect.obtainRect(shadow, hy - outRadius, desiredWidth - shadow, hy + outRadius);
    thumbBitmap = BitmapPool.getInstance().obtain((int) Math.ceil(desiredWidth), (int) Math.ceil(desiredSize), Bitmap.Config.ARGB_8888);
    // Clears the pooled bitmap so only the ring and its shadow end up in it.
    thumbBitmap.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(thumbBitmap);
    canvas.drawOval(bounds, paint);
    bounds.recycle();
  }

  /**
   * The gradients depend only on hue, so they are not rebuilt here; invalidate is used on the UI
   * thread and postInvalidate elsewhere.
   */
  public void setSelection(float saturation, float brightness) {
    this.saturation = saturation;
    this.brightness = brightness;

    notifyListener(true);

    if (ThreadUtils.thisIsUiThread()) {
      invalidate();
    } else {
      postInvalidate();
    }
  }

  public void setHue(float value, boolean updated) {
    hue = value;

    updateShaders();
    notifyListener(updated);

    if (ThreadUtils.thisIsUiThread()) {
      invalidate();
    } else {
      postInvalidate();
    }
  }

  @Override
  public void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);

    // The brightness overlay must be drawn after the saturation layer so it darkens it toward the
    // bottom.
    paint.setShader(saturationShader);
    canvas.drawRoundRect(drawRect, 2 * density, 2 * density, paint);
    paint.setShader(brightnessShader);
    canvas.drawRoundRect(drawRect, 2 * density, 2 * density, paint);


    drawThumb(canvas, saturation, brightness);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);

    float left = getPaddingLeft();
    float top = getPaddingTop();
    float right = w - getPaddingRight();
    float bottom = h - getPaddingBottom();
    bounds.set(left, top, right, bottom);

    drawRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);

    createThumbBitmap();
    updateShaders();
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    float x = event.getX();
    float y = event.getY();

    // With drawRect.left 10 and width 200, a touch at x 110 gives 0.5; positions outside are
    // clamped, so dragging past an edge pins the thumb there. Every event, including moves,
    // reaches setSelection and notifies the listener as final.
    x = (x - drawRect.left) / drawRect.width();
    y = (y - drawRect.top) / drawRect.height();

    if (x < 0) {
      x = 0;
    } else if (x > 1) {
      x = 1;
    }

    if (y < 0) {
      y = 0;
    } else if (y > 1) {
      y = 1;
    }

    setSelection(x, y);

    return true;
  }

  public int getColorSelection() {
    // Brightness is inverted back into HSV value, so a thumb a quarter of the way down gives value
    // 0.75.
    return Color.HSVToColor(new float[]{ hue, saturation, 1F - brightness });
  }

  public void setColor(int color) {
    float[] floats = new float[3];
    Color.colorToHSV(color, floats);

    saturation = floats[1];
    // HSV value 0.75 becomes stored brightness 0.25, the inverse of getColorSelection.
    brightness = 1F - floats[2];

    // Saturation and brightness are set first so the redraw triggered by setHue already shows
    // them.
    setHue(floats[0], false);
  }

  public void setListener(OnColorChangeListener listener) {
    this.listener = listener;
  }


  public interface OnColorChangeListener {
    void onColorSelected(int color);
  }

}
