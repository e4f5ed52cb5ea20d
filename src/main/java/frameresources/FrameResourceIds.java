package frameresources;

import ly.img.android.R;

/**
 * Texts of the frame options. Constants pointing at the generated R.
 */
public final class FrameResourceIds {
    public static final class FrameStrings {
        public static final int frame_resize_inside = R.string.imgly_frame_resize_inside;
        public static final int frame_resize_outside = R.string.imgly_frame_resize_outside;
        public static final int frame_resize_tile = R.string.imgly_frame_resize_tile;
        public static final int frame_to_front = R.string.imgly_frame_to_front;
    }
}
