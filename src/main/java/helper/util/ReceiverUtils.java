/*
 * Unregisters a broadcast receiver without throwing and always hands back null, so a caller can
 * write field = unregisterReceiver(context, field) and drop its reference in the same step.
 */
package helper.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

/**
 * Broadcast receiver bookkeeping.
 */
public final class ReceiverUtils {

    private ReceiverUtils() {
    }

    /**
     * Unregisters the receiver when there is one (a receiver that was never registered is
     * ignored) and returns null to clear the caller's field.
     */
    public static <T extends BroadcastReceiver> T unregisterReceiver(Context context, T receiver) {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.w("ReceiverUtils", "receiver was not registered", e);
            }
        }
        return null;
    }
}
