package transformui;

/**
 * Resources of the transform panel, pointing at the generated R.
 */
public final class R {

    public static final class drawable {
        public static final int icon_source_first = ly.img.android.R.drawable.imgly_icon_source_first;
        public static final int icon_source_second = ly.img.android.R.drawable.imgly_icon_source_second;
    }

    public static final class id {
        public static final int slider_angle = ly.img.android.R.id.slider_angle;
        public static final int source_first = ly.img.android.R.id.source_first;
        public static final int source_second = ly.img.android.R.id.source_second;
    }

    public static final class Layouts {
        public static final int TOOL_TRANS = ly.img.android.R.layout.imgly_panel_tool_transform;
    }
}
