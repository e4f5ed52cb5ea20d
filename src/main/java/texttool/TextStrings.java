/*
 * Groups the font option panel's resource ids in nested holders: Ids holds the expand view and the
 * vertical list, and Layouts holds the panel's layout.
 */
package texttool;

import ly.img.android.R;

/**
 * Layout and view ids of the font panel. Constants pointing at the generated R.
 */
public final class TextStrings {
    public static final class Ids {
        public static final int EXPAND_VIEW = R.id.expandView;
        public static final int VERTICAL_LIST = R.id.verticalList;
    }

    public static final class Layouts {
        public static final int TEXT_FONT_OPTIONS_TOOL_PANEL = R.layout.imgly_panel_tool_text_font;
    }
}
