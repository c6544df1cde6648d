/*
 * Forwards copy requests to CommonUtils.copyText, which writes the clipboard and shows the
 * confirmation, so both entry points behave the same.
 */
package common.util;

import android.widget.TextView;

/**
 * Copies text to the clipboard, see {@link CommonUtils#copyText}.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Copies the view's text and confirms with the message (a default one when null). */
    public static void copy(TextView view, String message) {
        CommonUtils.copyText(view, message);
    }
}
