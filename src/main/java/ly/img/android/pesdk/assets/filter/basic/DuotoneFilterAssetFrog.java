package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

/**
 * Predefined duotone filter asset.
 */
public class DuotoneFilterAssetFrog extends DuotoneFilterAsset {

    /**
     * Duotone colors to be used while applying the filter
     */
    public static final int FIRST_COLOR = -10748064;
    public static final int SECOND_COLOR = -8445015;

    /**
     * Name of the filter asset to be used in {@link ly.img.android.pesdk.ui.panels.item.FilterItem}
     */
    public static final String ASSET_NAME = "imgly_duotone_frog";

    /**
     * Creates an instance of Filter Asset
     */
    public DuotoneFilterAssetFrog() {
        // Passes the same literal as ASSET_NAME. FilterAssetLists uses it again as the FilterItem
        // id, so a rename has to change all three places.
        super("imgly_duotone_frog", FIRST_COLOR, SECOND_COLOR);
    }
}
