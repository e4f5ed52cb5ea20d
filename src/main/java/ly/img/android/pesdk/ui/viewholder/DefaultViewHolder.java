/*
 * Binds an item in two steps: bindData sets the name and any static thumbnail at once, and the
 * two-argument bindData sets a thumbnail drawn by createAsyncData. Views missing from the layout
 * are skipped. The content holder falls back to the item view and carries the click listener and
 * the selected state.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import uicore.R;

/**
 * Shows an item's name and thumbnail; a tap on it selects the item and reports the click.
 */
@Keep
public class DefaultViewHolder extends ItemAdapter.ItemViewHolder<AbstractItem, Bitmap> implements View.OnClickListener {
  /** Thumbnail edge in dp for items whose thumbnail is drawn. */
  public static final int THUMBNAIL_DP = 48;

  @Nullable
  public final TextView textView;
  @Nullable
  public final ImageSourceView imageView;
  @NonNull
  public final View contentHolder;

  @Keep
  public DefaultViewHolder(@NonNull View itemView) {
    super(itemView);
    textView = itemView.findViewById(R.id.label);
    imageView = itemView.findViewById(R.id.image);
    View holder = itemView.findViewById(R.id.contentHolder);
    contentHolder = holder != null ? holder : itemView;
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void bindData(AbstractItem data) {
    if (textView != null) {
      textView.setText(data.getName());
    }
    if (imageView != null) {
      if (data.hasStaticThumbnail()) {
        imageView.setImageSource(data.getThumbnailSource());
      } else {
        // Clearing the image stops a reused row from showing the previous item's bitmap until the
        // drawn one arrives.
        imageView.setImageBitmap(null);
      }
    }
  }

  @Nullable
  @Override
  public Bitmap createAsyncData(AbstractItem data) {
    // Returns null when there is no image view, or when the item has no thumbnail or only a static
    // one, so no bitmap is drawn needlessly.
    if (imageView != null && data.hasThumbnail() && !data.hasStaticThumbnail()) {
      // The edge is THUMBNAIL_DP scaled by uiDensity and rounded; at a density of 2.625, that is
      // 126 pixels.
      return data.getThumbnailBitmap(Math.round(THUMBNAIL_DP * uiDensity));
    }
    return null;
  }

  @Override
  public void bindData(AbstractItem data, Bitmap bitmap) {
    if (imageView != null) {
      imageView.setImageBitmap(bitmap);
    }
  }

  @Override
  public void setSelectedState(boolean selected) {
    contentHolder.setSelected(selected);
  }
}
