/*
 * Gives the resource ids the text tool needs fixed names: the alignment and font icons, the option
 * titles and the tool titles.
 */
package text;

import ly.img.android.R;

/**
 * Titles and art of the text tools and options. Constants pointing at the generated R.
 */
public final class TextStrings {
    /**
     * Besides the three alignment icons this holds option2Image, the icon of the font option whose
     * title is option2Title.
     */
    public static final class AlignImages {
        public static final int alignCenter = R.drawable.imgly_icon_align_center;
        public static final int alignLeft = R.drawable.imgly_icon_align_left;
        public static final int alignRight = R.drawable.imgly_icon_align_right;
        public static final int option2Image = R.drawable.imgly_icon_option_font;
    }

    /**
     * Every constant here is a string id, an option title; the numbers in the names skip 11 and
     * 12.
     */
    public static final class Drawables {
        public static final int option0Title = R.string.imgly_option_add;
        public static final int option10Title = R.string.imgly_option_straighten;
        public static final int option13Title = R.string.imgly_option_duration;
        public static final int option1Title = R.string.imgly_option_text;
        public static final int option2Title = R.string.imgly_option_font;
        public static final int option3Title = R.string.imgly_option_text_color;
        public static final int option4Title = R.string.imgly_option_background_color;
        public static final int option5Title = R.string.imgly_option_alignment;
        public static final int option6Title = R.string.imgly_option_flip_h;
        public static final int option7Title = R.string.imgly_option_flip_v;
        public static final int option8Title = R.string.imgly_option_layer;
        public static final int option9Title = R.string.imgly_option_delete;
    }

    /**
     * Titles of the text tool and of its colour, font and options tools.
     */
    public static final class Strings {
        public static final int text = R.string.imgly_tool_title_text;
        public static final int textColor = R.string.imgly_tool_title_text_color;
        public static final int textFont = R.string.imgly_tool_title_text_font;
        public static final int textOptions = R.string.imgly_tool_title_text_options;
    }
}
