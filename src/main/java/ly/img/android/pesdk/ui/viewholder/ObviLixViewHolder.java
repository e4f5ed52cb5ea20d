/*
 * Renders a thumbnail, tinted with the theme's foreground color, for each ObviLixItem in an item
 * adapter. The constructor reads the color from the theme once and builds a single Paint with a
 * color filter. bindData loads the thumbnail and puts the image view on a hardware layer drawn
 * with that paint, so the filter tints the whole image. The content view handles clicks and shows
 * the selected state.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.panels.item.ObviLixItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import app.resources.ResourceIds;

import obvilix.ObviLixStrings;

/**
 * Default holder to render the thumbnail of a {@link ObviLixItem}
 */
@Keep
public class ObviLixViewHolder extends ItemAdapter.ItemViewHolder<ObviLixItem, Void> implements View.OnClickListener {

    /**
     * May be missing from the layout; bindData then does nothing.
     */
    @Nullable
    public final ImageSourceView imageView;
    @NonNull
    public final View contentHolder;
    private Paint paint = new Paint();

    @Keep
    public ObviLixViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = (ImageSourceView) itemView.findViewById(ObviLixStrings.Id.imageView);
        contentHolder = itemView.findViewById(ObviLixStrings.Id.contentHolder);
        contentHolder.setOnClickListener(this);

        // Reads the foreground color from the editor's configured theme rather than the context
        // theme, falling back to opaque white.
        int theme = getStateHandler().getStateModel(UiConfigTheme.class).getTheme();
        TypedArray typedArray = itemView.getContext().obtainStyledAttributes(theme, new int[]{ResourceIds.Attr.foregroundColor});
        int color = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();

        ColorMatrix activeMatrix = new ColorMatrix();
        ColorMatrix colorMatrix = new ColorMatrix();
        // First turns the thumbnail into gray levels, so the tint that follows does not depend on
        // the original hues.
        colorMatrix.setSaturation(0);
        // Then scales each channel by the theme color. For a foreground of 0xFF808080, each of
        // red, green and blue is multiplied by about 0.5, so a white pixel becomes mid gray and
        // alpha is unchanged.
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                Color.red(color) / 255.f, 0, 0, 0, 0,
                0, Color.green(color) / 255.f, 0, 0, 0,
                0, 0, Color.blue(color) / 255.f, 0, 0,
                0, 0, 0, Color.alpha(color) / 255.f, 0}));
        colorMatrix.postConcat(activeMatrix);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @Override
    public void onClick(View v) {
        // Reports the selection before the click, the reverse of ObviLixColorViewHolder.
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void bindData(ObviLixItem item) {
        ImageSource tumb = item.getThumbnailSource();
        if (imageView != null) {
            imageView.setImageSource(tumb);
            // The layer paint's color filter applies to everything the view draws, which is how
            // the tint reaches the thumbnail.
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, this.paint);
        }
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }
}
