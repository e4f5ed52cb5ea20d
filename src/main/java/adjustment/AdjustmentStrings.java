/*
 * Gives the adjustment tool's title string resource id one name under Strings.
 */
package adjustment;

import ly.img.android.R;

/**
 * Title of the adjustment tool. Constants pointing at the generated R.
 */
public final class AdjustmentStrings {
    public static final class Strings {
        public static final int adjustment = R.string.imgly_tool_title_adjustment;
    }
}
