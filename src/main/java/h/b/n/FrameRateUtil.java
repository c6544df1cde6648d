/*
 * Picks a recording frame rate from the rates a camera lists. One pass tracks both the highest
 * rate not above 30 and the lowest rate overall.
 */
package h.b.n;

import java.util.List;

/**
 * Picks the frame rate to record video at.
 */
public final class FrameRateUtil {

    /** Rate aimed at: smooth enough for evidence video, light enough for long recordings. */
    private static final int PREFERRED = 30;
    /**
     * Used when the list is null or empty, or holds only nulls.
     */
    private static final int FALLBACK = 20;

    private FrameRateUtil() {
    }

    /**
     * The highest supported rate up to 30 fps; the lowest supported one when all are higher;
     * 20 when the camera lists none.
     */
    public static int chooseFrameRate(List<Integer> supported) {
        if (supported == null || supported.isEmpty()) {
            return FALLBACK;
        }
        // Starts below any real rate, so best > 0 shows whether some rate up to 30 was found.
        int best = -1;
        int lowest = Integer.MAX_VALUE;
        for (Integer rate : supported) {
            if (rate == null) {
                continue;
            }
            lowest = Math.min(lowest, rate);
            if (rate <= PREFERRED && rate > best) {
                best = rate;
            }
        }
        // Examples: [15, 24, 60] gives 24, [60, 120] gives 60, and [null] gives 20.
        if (best > 0) {
            return best;
        }
        return lowest == Integer.MAX_VALUE ? FALLBACK : lowest;
    }
}
