package frame;

import ly.img.android.R;

/**
 * Titles of the frame tools. Constants pointing at the generated R.
 */
public final class FrameStrings {
    public static final class Strings {
        public static final int frame = R.string.imgly_tool_title_frame;
        public static final int frameReplacement = R.string.imgly_tool_title_frame_replacement;
    }
}
