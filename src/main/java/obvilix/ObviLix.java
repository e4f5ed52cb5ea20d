/*
 * Two holder classes with the same design names: Images holds the drawable ids and Labels the
 * string ids. Every value is a generated R id rather than a literal.
 */
package obvilix;

import ly.img.android.R;

/**
 * Names and thumbnails of the text designs. Constants pointing at the generated R.
 */
public final class ObviLix {
    /**
     * Thumbnail drawables, one per design in alphabetical order. Every name here also appears in
     * Labels, so a design's thumbnail and label share one field name.
     */
    public static final class Images {
        /**
         * Values are whatever the resource build assigns, so compare them only with other R ids
         * and never persist them: generated ids can differ between builds.
         */
        public static final int BLOCKS = R.drawable.imgly_icon_text_design_blocks;
        public static final int BLOCKS_CONDENSED = R.drawable.imgly_icon_text_design_blocks_condensed;
        public static final int BLOCKS_LIGHT = R.drawable.imgly_icon_text_design_blocks_light;
        public static final int CELEBRATE = R.drawable.imgly_icon_text_design_celebrate;
        public static final int CELEBRATE_SIMPLE = R.drawable.imgly_icon_text_design_celebrate_simple;
        public static final int COLOR = R.drawable.imgly_icon_text_design_color;
        public static final int EQUAL_WIDTH = R.drawable.imgly_icon_text_design_equal_width;
        public static final int EQUAL_WIDTH_FAT = R.drawable.imgly_icon_text_design_equal_width_fat;
        public static final int MASKED = R.drawable.imgly_icon_text_design_masked;
        public static final int MASKED_BADGE = R.drawable.imgly_icon_text_design_masked_badge;
        public static final int MULTILINE = R.drawable.imgly_icon_text_design_multiline;
        public static final int PARTICLES = R.drawable.imgly_icon_text_design_particles;
        public static final int ROTATED = R.drawable.imgly_icon_text_design_rotated;
        public static final int SPEECH_BUBBLE = R.drawable.imgly_icon_text_design_speech_bubble;
        public static final int SPEECH_BUBBLE_COMIC = R.drawable.imgly_icon_text_design_speech_bubble_comic;
        public static final int SUNSHINE = R.drawable.imgly_icon_text_design_sunshine;
        public static final int WATERCOLOR = R.drawable.imgly_icon_text_design_watercolor;
    }

    /**
     * Design names as string ids: the seventeen names of Images plus INVERT and TOGGLE, which have
     * no thumbnail field.
     */
    public static final class Labels {
        public static final int BLOCKS = R.string.imgly_text_design_blocks;
        public static final int BLOCKS_CONDENSED = R.string.imgly_text_design_blocks_condensed;
        public static final int BLOCKS_LIGHT = R.string.imgly_text_design_blocks_light;
        public static final int CELEBRATE = R.string.imgly_text_design_celebrate;
        public static final int CELEBRATE_SIMPLE = R.string.imgly_text_design_celebrate_simple;
        public static final int COLOR = R.string.imgly_text_design_color;
        public static final int EQUAL_WIDTH = R.string.imgly_text_design_equal_width;
        public static final int EQUAL_WIDTH_FAT = R.string.imgly_text_design_equal_width_fat;
        /**
         * Label only: code that pairs both classes by name finds no Images.INVERT.
         */
        public static final int INVERT = R.string.imgly_text_design_invert;
        public static final int MASKED = R.string.imgly_text_design_masked;
        public static final int MASKED_BADGE = R.string.imgly_text_design_masked_badge;
        public static final int MULTILINE = R.string.imgly_text_design_multiline;
        public static final int PARTICLES = R.string.imgly_text_design_particles;
        public static final int ROTATED = R.string.imgly_text_design_rotated;
        public static final int SPEECH_BUBBLE = R.string.imgly_text_design_speech_bubble;
        public static final int SPEECH_BUBBLE_COMIC = R.string.imgly_text_design_speech_bubble_comic;
        public static final int SUNSHINE = R.string.imgly_text_design_sunshine;
        /**
         * Like INVERT, TOGGLE exists only among the labels.
         */
        public static final int TOGGLE = R.string.imgly_text_design_toggle;
        public static final int WATERCOLOR = R.string.imgly_text_design_watercolor;
    }
}
