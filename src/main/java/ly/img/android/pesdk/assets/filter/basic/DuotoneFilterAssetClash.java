/*
 * Builds a duotone filter from two fixed colour ints and a name, all public static constants, so
 * other code can read the same colours and name without creating an instance.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

/**
 * Predefined duotone filter asset.
 */
public class DuotoneFilterAssetClash extends DuotoneFilterAsset {

    /**
     * Duotone colors to be used while applying the filter
     */
    public static final int FIRST_COLOR = -11930;
    public static final int SECOND_COLOR = -2614432;

    /**
     * Name of the filter asset to be used in {@link ly.img.android.pesdk.ui.panels.item.FilterItem}
     */
    public static final String ASSET_NAME = "imgly_duotone_clash";

    /**
     * Creates an instance of Filter Asset
     */
    public DuotoneFilterAssetClash() {
        // Passes the public constants themselves, so an instance and any code reading the
        // constants always agree on name and colours.
        super(ASSET_NAME, FIRST_COLOR, SECOND_COLOR);
    }
}
