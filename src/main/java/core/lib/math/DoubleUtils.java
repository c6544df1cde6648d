/*
 * Compares doubles with a fixed absolute tolerance instead of exact equality.
 */
package core.lib.math;

/**
 * Comparing decimal values.
 */
public final class DoubleUtils {

    /** Values closer than this count as equal (about 1 cm in degrees of latitude). */
    private static final double EPSILON = 1e-7;

    private DoubleUtils() {
    }

    public static boolean isEqual(double a, double b) {
        // The test is strict, so values exactly EPSILON apart differ, while 1.00000005 and 1.0
        // count as equal. NaN is never equal to anything, itself included.
        return Math.abs(a - b) < EPSILON;
    }
}
