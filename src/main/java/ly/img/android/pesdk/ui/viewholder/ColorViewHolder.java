/*
 * Binds a ColorItem to a swatch view and an optional label, falling back to the item view itself
 * when the layout lacks the swatch or content holder. For a ColorPipetteItem, the two pipette
 * callbacks read ColorPipetteState and copy its position and smoothed colour into the item. They
 * then repaint the swatch, so a later rebind shows the same colour.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import uicore.R;

/**
 * Shows a colour swatch with its name; for the pipette item the swatch follows the colour the
 * pipette picks (ColorPipetteHandler calls in on the pipette's events).
 */
@Keep
public class ColorViewHolder extends ItemAdapter.ItemViewHolder<ColorItem, Void> implements View.OnClickListener {
  @NonNull
  public final View colorView;
  @Nullable
  public final TextView labelView;
  @NonNull
  public final View contentHolder;

  @Keep
  public ColorViewHolder(@NonNull View itemView) {
    super(itemView);
    View swatch = itemView.findViewById(R.id.colorView);
    // Falling back to itemView keeps the field non-null, so bindData and the click listener also
    // work with layouts that lack these ids.
    colorView = swatch != null ? swatch : itemView;
    labelView = itemView.findViewById(R.id.label);
    View holder = itemView.findViewById(R.id.contentHolder);
    contentHolder = holder != null ? holder : itemView;
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The selection is dispatched before the click is reported, so the selection change is sent
    // before any click handling runs.
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void bindData(ColorItem item) {
    colorView.setBackgroundColor(item.getColorAsset().getColor());
    if (labelView != null) {
      labelView.setText(item.getName());
    }
  }

  @Override
  public void setSelectedState(boolean selected) {
    contentHolder.setSelected(selected);
  }

  /** The pipette moved: its item is the colour being picked. */
  public void onPositionChanged() {
    if (currentData instanceof ColorPipetteItem) {
      ColorPipetteState pipette = stateHandler.getStateModel(ColorPipetteState.class);
      ((ColorPipetteItem) currentData).setPosition(pipette.getPositionX(), pipette.getPositionY());
      // Position and colour are refreshed together here, so a move also updates the swatch without
      // waiting for a separate colour event.
      onColorValueChanged();
    }
  }

  /** The pipette's smoothed colour changed: the pipette item's swatch shows it. */
  public void onColorValueChanged() {
    if (currentData instanceof ColorPipetteItem) {
      ColorPipetteState pipette = stateHandler.getStateModel(ColorPipetteState.class);
      ((ColorPipetteItem) currentData).setColor(new ColorAsset(pipette.smoothColor));
      colorView.setBackgroundColor(pipette.smoothColor);
    }
  }
}
