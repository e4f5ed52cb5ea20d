/*
 * Spacer holder that gives an empty list item the pixel size set by its SpaceItem along the list's
 * scroll direction.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.SpaceItem;

/**
 * A {@link ItemAdapter.ItemViewHolder} that fills up space with the size given by its {@link SpaceItem}.
 */
@Keep
public class SpaceFillViewHolder extends ItemAdapter.ItemViewHolder<SpaceItem, Void> {
    @Keep
    public SpaceFillViewHolder(@NonNull View itemView) {
        super(itemView);
        // Clears the inherited receiveTouches flag for this spacer.
        receiveTouches = false;
    }

    @Override
    public void bindData(SpaceItem element) {
        int size = element.getPixelSize();
        // In a vertical list the spacer fills the width and sets the height. For example, a size
        // of 24 px gives MATCH_PARENT by 24; a horizontal list swaps the two values.
        if (isInVerticalLayout) {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        } else {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Left empty because a spacer has no selected look.
     */
    @Override
    public void setSelectedState(boolean selected) {

    }
}
