/*
 * Collects the adjustment panel's layout id and the ids of its option list and slider views,
 * grouped under Id and Layouts, for code that inflates the panel.
 */
package adjustment;

import ly.img.android.R;

/**
 * Layout and view ids of the adjustment panel. Constants pointing at the generated R.
 */
public final class ResourceIds {
    public static final class Id {
        public static final int quickOptionList = R.id.quickOptionList;
        public static final int seekSlider = R.id.seekSlider;
    }

    public static final class Layouts {
        public static final int adjustmentPanel = R.layout.imgly_panel_tool_adjust;
    }
}
