package app.sdkcore;

/**
 * Part of the photo editor (PESDK): it is in the build when the photo editor is, which
 * {@link SdkContext#initialize} pairs with the PESDK product.
 */
public final class AppContextProvider {

    public static boolean isAvailable() {
        return true;
    }
}
