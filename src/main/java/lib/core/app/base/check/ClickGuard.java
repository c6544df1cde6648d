/*
 * Throttles taps per activity by comparing elapsed-realtime stamps, so repeated taps close
 * together count once.
 */
package lib.core.app.base.check;

import android.app.Activity;
import android.os.SystemClock;

import java.util.WeakHashMap;

/**
 * Drops repeated taps: within {@link #INTERVAL_MS} of an accepted tap on the same screen further
 * taps are blocked, so one tap opens one page.
 */
public final class ClickGuard {

    public static final long INTERVAL_MS = 800;

    /**
     * Weak keys let an activity's entry go once the activity is collected; the map is not
     * thread-safe, which is why isBlocked is synchronized.
     */
    private static final WeakHashMap<Object, Long> LAST_CLICK = new WeakHashMap<>();

    private ClickGuard() {
    }

    /**
     * True when the tap comes too soon after the last accepted one of this screen (or when there is
     * no screen); otherwise records the tap and returns false.
     */
    public static synchronized boolean isBlocked(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // elapsedRealtime is monotonic, so a wall-clock change cannot open or extend the window.
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK.get(activity);
        // Blocked taps are not recorded, so the window runs from the accepted tap: after a tap
        // accepted at 1000, a tap at 1500 is blocked and one at 1800 is accepted.
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        LAST_CLICK.put(activity, now);
        return false;
    }
}
