/*
 * Groups the text input panel's resource ids in nested holders: Ids holds the container, the
 * content view and the edit field, and Layouts holds the panel itself.
 */
package textui;

import ly.img.android.R;

/**
 * Layout and view ids of the text input panel. Constants pointing at the generated R.
 */
public final class TextStrings {
    public static final class Ids {
        public static final int CONTAINER = R.id.textContainer;
        public static final int CONTENT = R.id.contentView;
        public static final int EDIT_TEXT = R.id.editText;
    }

    public static final class Layouts {
        public static final int TEXT_PANEL = R.layout.imgly_panel_tool_text;
    }
}
