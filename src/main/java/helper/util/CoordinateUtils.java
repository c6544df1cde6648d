/*
 * Rounds degree values to a fixed six decimals and maps non-finite input to 0.
 */
package helper.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Coordinates as the server keeps them.
 */
public final class CoordinateUtils {

    /** Six decimals: about 0.1 m, finer than any phone positions. */
    private static final int SCALE = 6;

    private CoordinateUtils() {
    }

    /** The degree value rounded half up to 6 decimals. */
    public static double round(double degrees) {
        if (Double.isNaN(degrees) || Double.isInfinite(degrees)) {
            return 0;
        }
        // BigDecimal.valueOf works from the double's shortest decimal text, so 12.3456785 rounds
        // half up to 12.345679 without binary error.
        return BigDecimal.valueOf(degrees).setScale(SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
