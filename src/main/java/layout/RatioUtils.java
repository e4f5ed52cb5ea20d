package layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

/** Compares aspect ratios, which are equal when they differ by less than a thousandth. */
public final class RatioUtils {

    private static final double TOLERANCE = 0.001;

    private final BigDecimal ratio;

    private RatioUtils(BigDecimal ratio) {
        this.ratio = ratio;
    }

    @NonNull
    public static RatioUtils of(@NonNull BigDecimal ratio) {
        return new RatioUtils(ratio);
    }

    public boolean matches(@Nullable BigDecimal other) {
        return other != null && Math.abs(ratio.doubleValue() - other.doubleValue()) < TOLERANCE;
    }
}
