/*
 * The overlay tool title's string resource id, read as OverlayStrings.Strings.overlay.
 */
package overlay;

import ly.img.android.R;

/**
 * Title of the overlay tool. Constants pointing at the generated R.
 */
public final class OverlayStrings {
    public static final class Strings {
        public static final int overlay = R.string.imgly_tool_title_overlay;
    }
}
