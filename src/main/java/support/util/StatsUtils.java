/*
 * Passes a usage event with its id and label straight to EventTracker, with nothing added or
 * checked.
 */
package support.util;

import android.content.Context;

import app.util.EventTracker;

/**
 * Usage statistics, see {@link EventTracker}.
 */
public final class StatsUtils {

    private StatsUtils() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        EventTracker.onEvent(context, eventId, label);
    }
}
