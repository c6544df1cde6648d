/*
 * Turns byte counts and small numbers into display text by fixed rules.
 */
package common.util;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Display formatting for sizes and date parts.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** A byte count as the system shows it, e.g. "1.2 MB". */
    public static String formatFileSize(Context context, long bytes) {
        // Negative counts are shown as zero; units and the decimal separator follow the context's
        // locale.
        return Formatter.formatFileSize(context, Math.max(0, bytes));
    }

    /** A number with at least two digits, e.g. 3 gives "03". */
    public static String twoDigits(int value) {
        // The fixed locale keeps ASCII digits whatever the device language. A negative value such
        // as -3 gives -3, because the sign takes one of the two places.
        return String.format(Locale.CHINA, "%02d", value);
    }
}
