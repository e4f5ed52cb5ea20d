package focus;

import ly.img.android.R;

/**
 * Layout, view ids and title of the focus panel. Constants pointing at the generated R.
 */
public final class FocusStrings {
    public static final class Id {
        public static final int seekSlider = R.id.seekSlider;
    }

    public static final class Layout {
        public static final int layoutResource = R.layout.imgly_panel_tool_focus;
    }

    public static final class Strings {
        public static final int focus = R.string.imgly_tool_title_focus;
    }
}
