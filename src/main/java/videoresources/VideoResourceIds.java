/*
 * Groups the video library's resource ids in nested holders: a default category icon, the layouts
 * of the category item and its preview item, and the string for the add-clip title.
 */
package videoresources;

import ly.img.android.R;

/**
 * Layouts, art and texts of the video library items. Constants pointing at the generated R.
 */
public final class VideoResourceIds {
    public static final class Drawable {
        public static final int defaultCategoryIcon = R.drawable.imgly_icon_video_category;
    }

    public static final class Layout {
        public static final int iconItem = R.layout.imgly_list_item_video_category;
        public static final int previewItem = R.layout.imgly_list_item_video_category_preview;
    }

    public static final class Strings {
        public static final int addVideoClipTitle = R.string.imgly_video_add_clip;
    }
}
