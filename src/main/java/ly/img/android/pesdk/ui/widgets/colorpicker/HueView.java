/*
 * A vertical hue slider. It draws a 361-stop gradient running from hue 360 at the top down to 0 at
 * the bottom. A touch converts the 0 to 1 track position into a hue with that reversed mapping and
 * notifies the listener, while setHueSelection sets the hue without notifying. The thumb is drawn
 * with the inverse mapping, so a value set from code and a value from touch line up on the track.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.ThreadUtils;

public class HueView extends AbstractSliderView {

  public final int maxHue = 360;
  @NonNull
  public final Paint paint3;
  public float hue;
  public Shader hueShader;

  public HueView(Context context) {
    this(context, null);
  }

  public HueView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HueView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    hue = 0;

    paint3 = new Paint();

    setWillNotDraw(false);
  }

  public final void updateShader() {
    // There are 361 stops, one per degree from 0 to 360, with each color placed at i / 360 along
    // the track.
    float[] stops = new float[maxHue + 1];
    int[] colors = new int[maxHue + 1];
    for (int i = 0; i <= maxHue; i++) {
      stops[i] = i / (float) maxHue;
      // The hue is maxHue - i, so the top stop is hue 360 and the bottom stop is hue 0.
      colors[i] = Color.HSVToColor(
              new float[]{
                      maxHue - i, // hue
                      1,    // saturation
                      1     // value
              }); // reversed order
    }

    hueShader = new LinearGradient(
            track.left,
            track.top,
            track.left,
            track.bottom,
            colors,
            stops,
            Shader.TileMode.CLAMP
    );
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The gradient is rebuilt here because its end points come from the track, which the base
    // class has just recomputed.
    updateShader();
  }

  @Override
  public void setNormalizedValue(float normalizedValue) {
    // 0 at the top gives 360, 0.25 gives 270 and 1 at the bottom gives 0, which matches the
    // reversed gradient.
    float value = maxHue - normalizedValue * maxHue;
    setHueInternal(value, true);
  }

  /**
   * Set the current hue selection
   */
  public void setHueSelection(float hueSelection) {
    setHueInternal(hueSelection, false);
  }

  /**
   * Set the listener to get the hue selection.
   *
   * @param listener OnHueChangeListener to gets call on hue selections.
   */
  public void setListener(OnHueChangeListener listener) {
    this.listener = listener;
  }

  public final void setHueInternal(float newHue, boolean notifyListener) {
    // The value is stored without clamping; the touch path always supplies 0 to 360, but callers
    // of setHueSelection are not checked.
    hue = newHue;

    // invalidate runs on the UI thread and postInvalidate on other threads.
    if (ThreadUtils.thisIsUiThread()) {
      invalidate();
    } else {
      postInvalidate();
    }

    if (listener != null && notifyListener) {
      listener.onHueChanged(hue);
    }
  }

  @Override
  public void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);
    bounds.set(0, 0, getWidth(), getHeight());

    paint3.setShader(hueShader);
    canvas.drawRoundRect(track, 2 * density, 2 * density, paint3);

    // This inverts setNormalizedValue, so a hue of 270 puts the thumb a quarter of the way down
    // the track.
    drawThumb(canvas, (maxHue - hue) / (float) maxHue);
  }

  public OnHueChangeListener listener;


  public interface OnHueChangeListener {
    /**
     * Called when the hue selection changes
     *
     * @param newHue changed hue in degree form 0 to 360
     */
    void onHueChanged(float newHue);
  }

}
