/*
 * Builds a licence message naming a feature flag and throws it as an unchecked
 * LicenceDoNotCoverFeatureException.
 */
package ly.img.android.pesdk.backend.model.constant;

import androidx.annotation.Nullable;

import app.sdkcore.FeatureFlag;

public class ERROR {
    public static String getFeatureMessage(FeatureFlag featureFlag) {
        return "Sorry but your licence do not cover the feature: \"" + featureFlag.name() + "\"";
    }

    public static void throwFeatureNotCovered(@Nullable FeatureFlag flag) {
        // Never returns normally, so callers can use it as a guard before feature code.
        throw new LicenceDoNotCoverFeatureException(getFeatureMessage(flag));
    }

    public static class LicenceDoNotCoverFeatureException extends RuntimeException {
        public LicenceDoNotCoverFeatureException(String message) {
            super(message);
        }
    }
}
