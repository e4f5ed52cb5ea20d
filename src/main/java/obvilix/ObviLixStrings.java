/*
 * Resource ids used by the text design tool, sorted into small holder classes by kind; every value
 * is a generated R id, not a literal.
 */
package obvilix;

import ly.img.android.R;

/**
 * Layouts, view ids, texts and art of the text design tools. Constants pointing at the generated R.
 */
public final class ObviLixStrings {
    public static final class FillSources {
        public static final int FILL_BASE = R.drawable.imgly_icon_color_fill_base;
        public static final int FILL_OVERLAY = R.drawable.imgly_icon_color_fill_overlay;
    }

    /**
     * The two invert state icons; the invert option's title is TITLES.quickOption0Title.
     */
    public static final class IMAGES {
        public static final int invertOff = R.drawable.imgly_icon_text_design_invert_off;
        public static final int invertOn = R.drawable.imgly_icon_text_design_invert_on;
    }

    public static final class ITEMS {
        public static final int obviLixItem = R.layout.imgly_list_item_text_design;
    }

    /**
     * Field names differ from the resource ids here: imageView holds R.id.image.
     */
    public static final class Id {
        public static final int colorView = R.id.colorView;
        public static final int contentHolder = R.id.contentHolder;
        public static final int imageView = R.id.image;
    }

    public static final class Layouts {
        public static final int TEXT_TOOL_PANEL = R.layout.imgly_panel_tool_text_design;
    }

    public static final class Names {
        public static final int COLOR_OPTION = R.string.imgly_option_color;
    }

    /**
     * Tool titles; "Legacy" appears only in the field names, not in the resource names.
     */
    public static final class Strings {
        public static final int obviLixLayoutLegacy = R.string.imgly_tool_title_text_design_layout;
        public static final int obviLixLegacy = R.string.imgly_tool_title_text_design;
    }

    /**
     * Only options 0, 1, 2 and 5 have titles; there are no fields for 3 and 4.
     */
    public static final class TITLES {
        public static final int quickOption0Title = R.string.imgly_option_invert;
        public static final int quickOption1Title = R.string.imgly_option_apply;
        public static final int quickOption2Title = R.string.imgly_option_delete;
        public static final int quickOption5Title = R.string.imgly_option_text_design;
    }

    /**
     * Unlike Id, these upper-case field names match their R.id names.
     */
    public static final class Views {
        public static final int CONTENT_VIEW = R.id.contentView;
        public static final int EDIT_TEXT = R.id.editText;
        public static final int TEXT_CONTAINER = R.id.textContainer;
    }
}
