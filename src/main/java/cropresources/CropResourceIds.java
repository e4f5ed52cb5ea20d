/*
 * Holds the layout id that is inflated for the item that toggles the crop aspect.
 */
package cropresources;

import ly.img.android.R;

/**
 * Layout of the crop aspect toggle item. Constants pointing at the generated R.
 */
public final class CropResourceIds {
    public static final class Layout {
        public static final int toggleAspectItem = R.layout.imgly_list_item_crop_toggle;
    }
}
