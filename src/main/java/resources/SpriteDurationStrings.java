/*
 * Gives the sprite duration panel's layout and its quick-option list and trim slider view ids
 * fixed names, each equal to the generated id.
 */
package resources;

import ly.img.android.R;

/**
 * Layout and view ids of the sprite duration panel. Constants pointing at the generated R.
 */
public final class SpriteDurationStrings {
    public static final class Ids {
        public static final int QUICK_LIST = R.id.quickOptionList;
        public static final int TRIM_SLIDER = R.id.trimSlider;
    }

    public static final class Layout {
        public static final int PANEL = R.layout.imgly_panel_tool_sprite_duration;
    }
}
