package app.sdkcore;

/**
 * Part of the video editor (VESDK): it is in the build when the video editor is, which
 * {@link SdkContext#initialize} pairs with the VESDK product.
 */
public final class Operator {

    public static boolean isAvailable() {
        return true;
    }
}
