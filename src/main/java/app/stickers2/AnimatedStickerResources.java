package app.stickers2;

import ly.img.android.R;

/**
 * Art of the animated stickers. Constants pointing at the generated R.
 */
public final class AnimatedStickerResources {
    public static final class drawable {
        public static final int imgly_sticker_animated_camera = R.drawable.sticker_animated_camera;
        public static final int imgly_sticker_animated_clouds = R.drawable.sticker_animated_clouds;
        public static final int imgly_sticker_animated_coffee = R.drawable.sticker_animated_coffee;
        public static final int imgly_sticker_animated_fire = R.drawable.sticker_animated_fire;
        public static final int imgly_sticker_animated_flower = R.drawable.sticker_animated_flower;
        public static final int imgly_sticker_animated_gift = R.drawable.sticker_animated_gift;
        public static final int imgly_sticker_animated_heart = R.drawable.sticker_animated_heart;
        public static final int imgly_sticker_animated_movie_clap = R.drawable.sticker_animated_movie_clap;
        public static final int imgly_sticker_animated_rainbow = R.drawable.sticker_animated_rainbow;
        public static final int imgly_sticker_animated_stars = R.drawable.sticker_animated_stars;
        public static final int imgly_sticker_animated_sun = R.drawable.sticker_animated_sun;
        public static final int imgly_sticker_animated_thumbs_up = R.drawable.sticker_animated_thumbs_up;
    }
}
