/*
 * Exposes the limits and special values of the double type through constants, getters and one
 * shared INSTANCE. The getters return the matching java.lang.Double constants, and the empty
 * $annotations methods only carry the @SinceKotlin marker.
 */
package internal;

import kotlin.SinceKotlin;
import org.jetbrains.annotations.NotNull;

public final class DoubleCompanion {
    /**
     * This is the smallest positive value, not the most negative one. The most negative finite
     * double is -MAX_VALUE.
     */
    public static final double MIN_VALUE = 5e-324;
    public static final double MAX_VALUE = 1.7976931348623157E308;
    public static final double POSITIVE_INFINITY = 1.0 / 0.0;
    public static final double NEGATIVE_INFINITY = -1.0 / 0.0;
    /**
     * 0.0 / 0.0 yields NaN, which compares unequal to everything, itself included, so test for it
     * with Double.isNaN rather than ==.
     */
    public static final double NaN = 0.0 / 0.0;
    /**
     * Eight bytes times eight bits gives the 64 in SIZE_BITS.
     */
    public static final int SIZE_BYTES = 8;
    public static final int SIZE_BITS = 64;
    @NotNull
    public static final DoubleCompanion INSTANCE;

    static {
        DoubleCompanion doubleCompanion = new DoubleCompanion();
        INSTANCE = doubleCompanion;
    }

    @SinceKotlin(version = "1.4")
    public static void getMIN_VALUE$annotations() {
    }

    @SinceKotlin(version = "1.4")
    public static void getMAX_VALUE$annotations() {
    }

    @SinceKotlin(version = "1.4")
    public static void getNaN$annotations() {
    }

    @SinceKotlin(version = "1.4")
    public static void getNEGATIVE_INFINITY$annotations() {
    }

    @SinceKotlin(version = "1.4")
    public static void getPOSITIVE_INFINITY$annotations() {
    }

    @SinceKotlin(version = "1.4")
    public static void getSIZE_BITS$annotations() {
    }

    @SinceKotlin(version = "1.4")
    public static void getSIZE_BYTES$annotations() {
    }

    public final double getMAX_VALUE() {
        return Double.MAX_VALUE;
    }

    public final double getMIN_VALUE() {
        return Double.MIN_VALUE;
    }

    public final double getNEGATIVE_INFINITY() {
        return Double.NEGATIVE_INFINITY;
    }

    public final double getNaN() {
        return Double.NaN;
    }

    public final double getPOSITIVE_INFINITY() {
        return Double.POSITIVE_INFINITY;
    }
}
