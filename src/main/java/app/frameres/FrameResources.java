/*
 * Re-exports the frame art ids from the imported R class, each under the same name as its
 * R.drawable field. Values are set when the class is initialised and follow whatever ids the
 * resource build assigned, so they must not be persisted.
 */
package app.frameres;

import ly.img.android.R;

/**
 * Art of the frame pieces. Constants pointing at the generated R.
 */
public final class FrameResources {
    /**
     * Lower-case name so references read like R.drawable.name.
     */
    public static final class drawable {
        /**
         * Each style groups eight ids: four edges (top, left, right, bottom) and four corners
         * (top_left, top_right, bottom_left, bottom_right). Within a style the names sort
         * alphabetically, so each corner follows the edge whose prefix it shares.
         */
        public static final int imgly_frame_art_decor_bottom = R.drawable.imgly_frame_art_decor_bottom;
        public static final int imgly_frame_art_decor_bottom_left = R.drawable.imgly_frame_art_decor_bottom_left;
        public static final int imgly_frame_art_decor_bottom_right = R.drawable.imgly_frame_art_decor_bottom_right;
        public static final int imgly_frame_art_decor_left = R.drawable.imgly_frame_art_decor_left;
        public static final int imgly_frame_art_decor_right = R.drawable.imgly_frame_art_decor_right;
        public static final int imgly_frame_art_decor_top = R.drawable.imgly_frame_art_decor_top;
        public static final int imgly_frame_art_decor_top_left = R.drawable.imgly_frame_art_decor_top_left;
        public static final int imgly_frame_art_decor_top_right = R.drawable.imgly_frame_art_decor_top_right;
        /**
         * The black_passepartout style, with the same eight suffixes.
         */
        public static final int imgly_frame_black_passepartout_bottom = R.drawable.imgly_frame_black_passepartout_bottom;
        public static final int imgly_frame_black_passepartout_bottom_left = R.drawable.imgly_frame_black_passepartout_bottom_left;
        public static final int imgly_frame_black_passepartout_bottom_right = R.drawable.imgly_frame_black_passepartout_bottom_right;
        public static final int imgly_frame_black_passepartout_left = R.drawable.imgly_frame_black_passepartout_left;
        public static final int imgly_frame_black_passepartout_right = R.drawable.imgly_frame_black_passepartout_right;
        public static final int imgly_frame_black_passepartout_top = R.drawable.imgly_frame_black_passepartout_top;
        public static final int imgly_frame_black_passepartout_top_left = R.drawable.imgly_frame_black_passepartout_top_left;
        public static final int imgly_frame_black_passepartout_top_right = R.drawable.imgly_frame_black_passepartout_top_right;
        /**
         * The dia style, with the same eight suffixes.
         */
        public static final int imgly_frame_dia_bottom = R.drawable.imgly_frame_dia_bottom;
        public static final int imgly_frame_dia_bottom_left = R.drawable.imgly_frame_dia_bottom_left;
        public static final int imgly_frame_dia_bottom_right = R.drawable.imgly_frame_dia_bottom_right;
        public static final int imgly_frame_dia_left = R.drawable.imgly_frame_dia_left;
        public static final int imgly_frame_dia_right = R.drawable.imgly_frame_dia_right;
        public static final int imgly_frame_dia_top = R.drawable.imgly_frame_dia_top;
        public static final int imgly_frame_dia_top_left = R.drawable.imgly_frame_dia_top_left;
        public static final int imgly_frame_dia_top_right = R.drawable.imgly_frame_dia_top_right;
        /**
         * The wood_passepartout style, the last of four, for 32 ids in all. A new style needs all
         * eight suffixes.
         */
        public static final int imgly_frame_wood_passepartout_bottom = R.drawable.imgly_frame_wood_passepartout_bottom;
        public static final int imgly_frame_wood_passepartout_bottom_left = R.drawable.imgly_frame_wood_passepartout_bottom_left;
        public static final int imgly_frame_wood_passepartout_bottom_right = R.drawable.imgly_frame_wood_passepartout_bottom_right;
        public static final int imgly_frame_wood_passepartout_left = R.drawable.imgly_frame_wood_passepartout_left;
        public static final int imgly_frame_wood_passepartout_right = R.drawable.imgly_frame_wood_passepartout_right;
        public static final int imgly_frame_wood_passepartout_top = R.drawable.imgly_frame_wood_passepartout_top;
        public static final int imgly_frame_wood_passepartout_top_left = R.drawable.imgly_frame_wood_passepartout_top_left;
        public static final int imgly_frame_wood_passepartout_top_right = R.drawable.imgly_frame_wood_passepartout_top_right;
    }
}
