/*
 * A composite color picker that inflates its layout and links three child views. A hue change goes
 * to the select view, a color picked there recolors the alpha slider, and an alpha or color change
 * merges the picked RGB with the chosen alpha into one ARGB value for the listener.
 * setSelectedColor pushes an outside color into all three children, and the hue and alpha parts
 * are set without notifying.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class ColorPickerView extends LinearLayout implements
        HueView.OnHueChangeListener,
        AlphaView.OnAlphaChangeListener,
        SelectView.OnColorChangeListener {

  @NonNull
  public final HueView hueView;
  @NonNull
  public final AlphaView alphaView;
  @NonNull
  public final SelectView selectView;
  public OnColorPickerSelectionListener listener;

  public ColorPickerView(Context context) {
    this(context, null);
  }

  public ColorPickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The layout must contain views with these three ids and types, otherwise the casts or the
    // listener calls below fail.
    inflate(context, ly.img.android.R.layout.imgly_ui_color_picker_view, this);

    //region get eye candies
    hueView = (HueView) findViewById(ly.img.android.R.id.colorPickerHueView);
    alphaView = (AlphaView) findViewById(ly.img.android.R.id.colorPickerAlphaView);
    selectView = (SelectView) findViewById(ly.img.android.R.id.colorPickerSelectionView);
    //endregion

    // add the Listener to catch events;
    hueView.setListener(this);
    alphaView.setListener(this);
    selectView.setListener(this);
  }

  @Override
  public void onHueChanged(float hue) {
    // The hue is forwarded to the select view with the flag set to true.
    selectView.setHue(hue, true);
  }

  @Override
  public void onAlphaChanged(int alpha) {
    notifyColorSelection();
  }

  @Override
  public void onColorSelected(int selectedColor) {
    // The alpha slider's gradient follows the picked color before the merged color goes to the
    // listener.
    alphaView.setColor(selectedColor);
    notifyColorSelection();
  }

  /**
   * The RGB comes from the select view and the alpha from the alpha slider; with red picked and an
   * alpha of 128, the listener receives 0x80FF0000.
   */
  public final void notifyColorSelection() {
    if (listener != null) {
      // add mix alpha to color selection
      int selectionColor = selectView.getColorSelection();
      int argbSelectionColor = Color.argb(
              alphaView.getAlphaSelection(),
              Color.red(selectionColor),
              Color.green(selectionColor),
              Color.blue(selectionColor));

      //notify
      listener.onColorPickerSelection(argbSelectionColor);
    }
  }

  /**
   * Set a color selection. The view will be updated to this selected color.
   *
   * @param selectedColor a color to select.
   */
  public void setSelectedColor(int selectedColor) {
    // The hue comes from the HSV conversion, so 0x80FF0000 gives a hue of 0 and an alpha of 128,
    // while saturation and value go to the select view through setColor.
    float[] hsv = new float[3];
    Color.colorToHSV(selectedColor, hsv);
    hueView.setHueSelection(hsv[0]);
    selectView.setColor(selectedColor);
    alphaView.setColor(selectedColor);
    // Passing false keeps this outside update from firing onAlphaChanged and a selection callback.
    alphaView.setAlphaInternal(Color.alpha(selectedColor), false);
  }

  public void setListener(OnColorPickerSelectionListener listener) {
    this.listener = listener;
  }

  public interface OnColorPickerSelectionListener {
    /**
     * callback gets send on color or alpha selection
     *
     * @param argbSelectionColor selected color as ARGB integer
     */
    void onColorPickerSelection(int argbSelectionColor);
  }
}
