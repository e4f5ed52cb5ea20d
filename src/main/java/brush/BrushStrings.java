/*
 * Collects the brush tool's resource ids by kind: its hardness icon, the titles of its panels and
 * the labels of its actions.
 */
package brush;

import ly.img.android.R;

/**
 * Titles, texts and art of the brush tool. Constants pointing at the generated R.
 */
public final class BrushStrings {
    public static final class Drawables {
        public static final int imgly_icon_brush_hardness = R.drawable.imgly_icon_brush_hardness;
    }

    public static final class Strings {
        public static final int bring_to_front = R.string.imgly_brush_to_front;
        public static final int brush = R.string.imgly_tool_title_brush;
        public static final int brushColor = R.string.imgly_tool_title_brush_color;
        public static final int brush_hardness = R.string.imgly_brush_hardness;
        public static final int brush_size = R.string.imgly_brush_size;
        public static final int delete_brush = R.string.imgly_brush_delete;
    }

    public static final class Titles {
        /**
         * Titles.COLOR names a different string resource from Strings.brushColor, although both
         * concern the brush colour.
         */
        public static final int COLOR = R.string.imgly_brush_color;
    }
}
