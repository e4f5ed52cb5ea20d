package app.overlayres;

import ly.img.android.R;

/**
 * Art of the overlays. Constants pointing at the generated R.
 */
public final class OverlayResources {
    public static final class drawable {
        public static final int imgly_overlay_golden = R.drawable.imgly_overlay_golden;
        public static final int imgly_overlay_lightleak1 = R.drawable.imgly_overlay_lightleak1;
        public static final int imgly_overlay_mosaic = R.drawable.imgly_overlay_mosaic;
        public static final int imgly_overlay_paper = R.drawable.imgly_overlay_paper;
        public static final int imgly_overlay_rain = R.drawable.imgly_overlay_rain;
        public static final int imgly_overlay_vintage = R.drawable.imgly_overlay_vintage;
    }
}
