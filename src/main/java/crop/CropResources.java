/*
 * Holds the view ids a crop list item looks up: its holder, icon, image and label.
 */
package crop;

import ly.img.android.R;

/**
 * View ids of the crop list items. Constants pointing at the generated R.
 */
public final class CropResources {
    public static final class Ids {
        public static final int contentHolder = R.id.contentHolder;
        public static final int icon = R.id.icon;
        public static final int image = R.id.image;
        public static final int label = R.id.label;
    }
}
