/*
 * Writes a line of text to the app's log file through AppUtils.logToFile; despite the name, it
 * shows no notification.
 */
package helper.util;

import android.content.Context;

import jacky.utils.AppUtils;

/**
 * Keeps a record of what the user did to local data (such as deleting evidence) in the app's
 * log file, see {@link AppUtils#logToFile}.
 */
public final class NotifyUtils {

    private NotifyUtils() {
    }

    public static void record(Context context, String text) {
        AppUtils.logToFile(context, text);
    }
}
