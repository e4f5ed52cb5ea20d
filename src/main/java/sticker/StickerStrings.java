/*
 * Gives the resource ids that the sticker tool's options and category list need fixed names, each
 * equal to the generated id it is set from.
 */
package sticker;

import ly.img.android.R;

/**
 * Titles, art and layouts of the sticker tools. Constants pointing at the generated R.
 */
public final class StickerStrings {
    /**
     * Every constant here is a string id, an option title; the numbers in the names skip 2, 8, 9
     * and 15, which have no title here.
     */
    public static final class Drawables {
        public static final int option0Title = R.string.imgly_option_sticker;
        public static final int option10Title = R.string.imgly_option_contrast;
        public static final int option11Title = R.string.imgly_option_saturation;
        public static final int option12Title = R.string.imgly_option_brightness;
        public static final int option13Title = R.string.imgly_option_opacity;
        public static final int option14Title = R.string.imgly_option_replace;
        public static final int option16Title = R.string.imgly_option_duration;
        public static final int option1Title = R.string.imgly_option_color;
        public static final int option3Title = R.string.imgly_option_flip_h;
        public static final int option4Title = R.string.imgly_option_flip_v;
        public static final int option5Title = R.string.imgly_option_straighten;
        public static final int option6Title = R.string.imgly_option_to_front;
        public static final int option7Title = R.string.imgly_option_delete;
    }

    /**
     * Icons are kept here only for options 10 to 12, whose titles are contrast, saturation and
     * brightness.
     */
    public static final class Images {
        public static final int option10Image = R.drawable.imgly_icon_option_contrast;
        public static final int option11Image = R.drawable.imgly_icon_option_saturation;
        public static final int option12Image = R.drawable.imgly_icon_option_brightness;
    }

    /**
     * Layout of one entry in the sticker category list.
     */
    public static final class Layouts {
        public static final int CATEGORY_ITEM = R.layout.imgly_list_item_sticker_category;
    }

    /**
     * Titles of the sticker ink colour, sticker options and sticker selection tools.
     */
    public static final class Strings {
        public static final int stickerInkColor = R.string.imgly_tool_title_sticker_color;
        public static final int stickerOptions = R.string.imgly_tool_title_sticker_options;
        public static final int stickerSelection = R.string.imgly_tool_title_sticker_selection;
    }
}
