/*
 * Extends DefaultViewHolder with a value label that is visible only on the selected row and shows
 * the overlay intensity as a whole percentage.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import uicore.R;

/**
 * Shows an overlay item like {@link DefaultViewHolder}; while it is selected, its value label
 * shows the overlay intensity in percent (OverlayCallbackHandler calls in on each change).
 */
@Keep
public class OverlayViewHolder extends DefaultViewHolder {
  @Nullable
  public final TextView valueView;

  @Keep
  public OverlayViewHolder(@NonNull View itemView) {
    super(itemView);
    valueView = itemView.findViewById(R.id.value);
  }

  /** Shows the intensity, for example 0.756 as 76. */
  public void onValueChanged(OverlaySettings settings) {
    if (valueView != null) {
      valueView.setText(String.valueOf(Math.round(settings.getOverlayIntensity() * 100)));
    }
  }

  @Override
  public void setSelectedState(boolean selected) {
    super.setSelectedState(selected);
    if (valueView != null) {
      // INVISIBLE rather than GONE keeps the label's space, so the row's layout does not shift
      // when the selection moves.
      valueView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
