package app.sdkcore;

import android.content.Context;

import java.util.EnumSet;

/**
 * The products and features the editor may use. No licence ships with the app: the products are
 * those built into it, and a product covers all of its features. The preview stays marked by the
 * overlay of {@link SdkContext#drawOverlay}.
 */
public class SdkConfig {
    public static String baseUrl;
    public static String dataPath;
    public static int themeResource;
    public static int themeStyle;
    public static String userAgent;
    public static String sdkIdentifier;

    private static final SdkConfig instance = new SdkConfig();

    private final EnumSet<ProductType> products = EnumSet.noneOf(ProductType.class);

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Enables the products whose parts are built into the app.
     */
    public synchronized void init(Context context) {
        if (AppContextProvider.isAvailable()) {
            products.add(ProductType.PESDK);
        }
        if (Operator.isAvailable()) {
            products.add(ProductType.VESDK);
        }
    }

    public synchronized boolean hasProduct(ProductType productType) {
        return products.contains(productType);
    }

    public boolean hasFeature(ProductType productType, FeatureFlag featureFlag) {
        return hasProduct(productType);
    }

    public synchronized void enableProduct(ProductType productType) {
        products.add(productType);
    }
}
