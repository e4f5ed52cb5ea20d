/*
 * Its no-argument constructor hands the superclass a fixed asset id, an ImageSource created from
 * the identity drawable resource, and the constants 8, 8 and 512, identical across its sibling
 * assets.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

/**
 * Predefined LUT filter asset. It has no table of its own and uses the shared identity table.
 */
public class ColorFilterAssetGobblin extends LutColorFilterAsset {

    /**
     * Creates an instance of Filter Asset
     */
    public ColorFilterAssetGobblin() {
        super("imgly_lut_gobblin", ImageSource.create(R.drawable.imgly_lut_identity), 8, 8, 512);
    }
}
