/*
 * A vertical alpha slider. It draws a tiled checkerboard under a gradient that runs from the
 * selected color fully transparent at the top to fully opaque at the bottom, with the thumb at
 * alpha / 255. A touch sets alpha from 0 to 255 and notifies the listener; setAlphaInternal called
 * with false updates the display silently. setColor rebuilds the gradient for a new base color.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import app.layout.Easing;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AlphaView extends AbstractSliderView {

  public Shader gradientShader;
  public Shader checkerShader;
  /**
   * The RGB base for the gradient; its own alpha channel is ignored when the gradient colors are
   * built.
   */
  public int color = Color.TRANSPARENT;
  /**
   * The selected alpha in the range 0 to 255. It starts at 0 because Color.TRANSPARENT is 0.
   */
  public int alpha = Color.TRANSPARENT;
  @NonNull
  public final Paint sliderPaint = new Paint();


  public AlphaView(Context context) {
    this(context, null);
  }

  public AlphaView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AlphaView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWillNotDraw(false);
  }

  public final void updateShaders() {

    // The checkerboard shader is made once and cached, and only when bounds has a width, so a call
    // before layout skips it and a later call creates it.
    if (checkerShader == null) {
      ImageSource checkerBoard = ImageSource.create(ly.img.android.R.drawable.imgly_transparent_identity_alpha_slider);
      if (bounds.width() > 0) {
        Bitmap bitmap = checkerBoard.getBitmap();
        if(bitmap == null) {
          throw new RuntimeException("imgly_transparent_identity_alpha_slider is invalid, please update your resources");
        }
        Shader.TileMode tileModeXY = Shader.TileMode.REPEAT;
        checkerShader = new BitmapShader(bitmap, tileModeXY, tileModeXY);
      }
    }


    // Both gradient stops reuse the RGB of color with alpha forced to 0 and 255, so the alpha of
    // the incoming color has no effect on the gradient.
    int[] gradientColors = {
            Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)),
            Color.argb(255, Color.red(color), Color.green(color), Color.blue(color))
    };

    gradientShader = new LinearGradient(
            track.left,
            track.top,
            track.left,
            track.bottom,
            gradientColors,
            new float[]{
                    0,
                    1,
            },
            Shader.TileMode.CLAMP
    );

  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // bounds is reset to the whole view after the base class has used the padded bounds to place
    // the track and the thumb, so only the checkerboard check sees this size.
    bounds.set(0, 0, w, h);
    updateShaders();
  }

  @Override
  public void setNormalizedValue(float normalizedValue) {
    // 0.5 maps to round(127.5) = 128; the end points 0 and 1 map to 0 and 255.
    int newValue = Math.round(normalizedValue * 0xff);
    setAlphaInternal(newValue, true);
  }

  /**
   * Get current alpha selection
   */
  public int getAlphaSelection() {
    return alpha;
  }

  /**
   * Set the listener to get the alpha selection.
   *
   * @param listener OnAlphaChangeListener to gets call on alpha selections.
   */
  public void setListener(OnAlphaChangeListener listener) {
    this.listener = listener;
  }

  public final void notifyListener(boolean internalUpdate) {
    if (this.listener != null && internalUpdate) {
      listener.onAlphaChanged(alpha);
    }
  }

  public void setAlphaInternal(int newAlpha, boolean notifyListener) {
    // Out-of-range input is clamped, so 300 becomes 255 and -5 becomes 0.
    alpha = Easing.clamp(newAlpha, 0, 255); // set intern alpha

    // invalidate may only be called on the UI thread; from other threads postInvalidate schedules
    // the redraw.
    if (ThreadUtils.thisIsUiThread()) {
      invalidate();
    } else {
      postInvalidate();
    }

    // A listener is told only when the flag is true, so setting alpha from code does not echo back
    // as a user change.
    notifyListener(notifyListener);
  }

  @Override
  public void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);

    bounds.set(0, 0, getWidth(), getHeight());

    //region draw checkerboard
    if (checkerShader != null) {
      // The checkerboard is drawn first, so transparent parts of the gradient show it through.
      sliderPaint.setShader(this.checkerShader);
      canvas.drawRoundRect(track, 2 * density, 2 * density, sliderPaint);
    }
    //endregion draw checkerboard

    //region draw gradient
    sliderPaint.setShader(this.gradientShader);
    canvas.drawRoundRect(track, 2 * density, 2 * density, sliderPaint);
    //endregion draw gradient
    drawThumb(canvas, alpha / 255f);
  }

  /**
   * The gradient is rebuilt for the new base color; alpha is left as it is and the listener is not
   * notified.
   */
  public void setColor(int newColor) {
    color = newColor;
    updateShaders();

    invalidate();
  }

  public OnAlphaChangeListener listener;


  public interface OnAlphaChangeListener {
    void onAlphaChanged(int alpha);
  }

}
