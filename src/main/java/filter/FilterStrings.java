/*
 * Holds the filter tool's resource ids by kind: the panel layout, its intensity slider, the ids
 * inside each filter item, the tool title and the intensity value text.
 */
package filter;

import ly.img.android.R;

/**
 * Layout, view ids and texts of the filter panel and its items. Constants pointing at the generated R.
 */
public final class FilterStrings {
    /**
     * The slider id sits apart from the ids in Ids, which an item view looks up.
     */
    public static final class Id {
        public static final int seekSlider = R.id.seekSlider;
    }

    public static final class Ids {
        public static final int contentHolder = R.id.contentHolder;
        public static final int filterPreview = R.id.filterPreview;
        public static final int label = R.id.label;
        public static final int value = R.id.value;
    }

    public static final class Layout {
        public static final int layoutResource = R.layout.imgly_panel_tool_filter;
    }

    public static final class Strings {
        public static final int filter = R.string.imgly_tool_title_filter;
    }

    public static final class Texts {
        public static final int intensityValue = R.string.imgly_filter_intensity_value;
    }
}
