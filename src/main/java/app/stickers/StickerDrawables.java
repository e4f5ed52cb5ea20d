package app.stickers;

import ly.img.android.R;

/**
 * Art of the smart stickers. Constants pointing at the generated R.
 */
public final class StickerDrawables {
    public static final int boxLeaf = R.drawable.imgly_sticker_box_leaf;
    public static final int weatherLeft = R.drawable.imgly_sticker_weather_left;
    public static final int weatherLeftDark = R.drawable.imgly_sticker_weather_left_dark;
    public static final int weatherTop = R.drawable.imgly_sticker_weather_top;
}
