package app.sdkcore;

import ly.img.android.R;

/**
 * Resources the editor core reads: art, colours, view id, texts and the operation lists. Constants pointing at the generated R.
 */
public final class DrawableIds {
    public static final class ColorIds {
        public static final int cornerColor = R.color.imgly_layer_corner;
        public static final int lineColor = R.color.imgly_layer_line;
    }

    public static final class Colors {
        public static final int DEFAULT = R.color.imgly_crop_aspect_default;
    }

    public static final class Drawables {
        public static final int fallback = R.drawable.imgly_broken_or_missing_file;
    }

    public static final class Ids {
        public static final int canvas = R.id.imgly_canvas;
    }

    public static final class Operations {
        public static final int list = R.array.imgly_operator_classes;
    }

    public static final class Strings {
        public static final int invalid_video_selection = R.string.imgly_video_invalid_selection;
        public static final int no_video_picker = R.string.imgly_video_no_picker_app;
    }

    public static final class Watermark {
        public static final int LOGO = R.drawable.imgly_watermark_logo;
    }

    public static final class array {
        public static final int operation_classes = R.array.imgly_operator_classes;
    }

    public static final class drawable {
        public static final int default_image = R.drawable.imgly_default_image;
        public static final int imgly_icon_wait = R.drawable.imgly_icon_wait;
    }
}
