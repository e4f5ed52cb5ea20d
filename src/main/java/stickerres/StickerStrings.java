/*
 * Gives the sticker option labels, and the title of the personal sticker category, readable names
 * equal to the generated string ids.
 */
package stickerres;

import ly.img.android.R;

/**
 * Labels of the sticker options. Constants pointing at the generated R.
 */
public final class StickerStrings {
    public static final class Labels {
        public static final int activatableTitle = R.string.imgly_option_activatable;
        public static final int addTitle = R.string.imgly_option_add;
        public static final int deleteTitle = R.string.imgly_option_delete;
        public static final int flipTitle = R.string.imgly_option_horizontal_flip;
        public static final int frontTitle = R.string.imgly_option_to_front;
        public static final int personalCategoryTitle = R.string.imgly_sticker_personal_category;
    }
}
