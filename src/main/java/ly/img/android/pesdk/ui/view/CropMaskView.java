/*
 * A plain ImageView subtype with no behaviour of its own; it shows whatever image is set on it,
 * and its three constructors pass straight through to ImageView's.
 */
package ly.img.android.pesdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Shows the shape of a masked crop aspect, as the image its layout gives it.
 */
public class CropMaskView extends ImageView {
  public CropMaskView(Context context) {
    super(context);
  }

  public CropMaskView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public CropMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
