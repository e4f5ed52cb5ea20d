/*
 * Shows one color choice as a swatch with a text label, driven by the item adapter it extends. The
 * constructor finds the swatch, label and clickable content views once. bindData fills them from
 * the bound ColorItem, and setSelectedState marks the content view. A click on the content view
 * reports the click and then the selection to the adapter.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

import app.resources.ResourceIds;

import obvilix.ObviLixStrings;

/**
 * Color Holder for render color label from {@link ColorItem}
 */
@Keep
public class ObviLixColorViewHolder extends ItemAdapter.ItemViewHolder<ColorItem, Void> implements View.OnClickListener {

    @NonNull
    final private View colorView;
    final private View contentHolder;

    @NonNull
    final private TextView labelView;
    private AssetConfig assetConfig;

    @Keep
    public ObviLixColorViewHolder(@NonNull View itemView) {
        super(itemView);
        colorView = itemView.findViewById(ObviLixStrings.Id.colorView);
        labelView = (TextView) itemView.findViewById(ResourceIds.Id.label);

        contentHolder = itemView.findViewById(ObviLixStrings.Id.contentHolder);
        // Only the content view listens for clicks, so taps elsewhere in the item view do not
        // select the color.
        contentHolder.setOnClickListener(this);

        // Uses the stateHandler inherited from the holder base class, so that field must be set
        // when super(itemView) returns.
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the selection; ObviLixViewHolder uses the opposite order.
        dispatchOnItemClick();
        dispatchSelection();
    }

    @Override
    public void bindData(ColorItem item) {
        // The swatch background takes the asset's color value unchanged, alpha included.
        colorView.setBackgroundColor(item.getColorAsset().getColor());
        labelView.setText(item.getName());
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }
}
