/*
 * Passes the text, words, colour and listeners unchanged to TextSpanUtils, which pairs each word
 * with the listener at the same index.
 */
package tools.util;

import android.view.View;
import android.widget.TextView;

import util.common.TextSpanUtils;

/**
 * Clickable words inside a text, see {@link TextSpanUtils}.
 */
public final class LinkUtils {

    private LinkUtils() {
    }

    public static void setClickableText(TextView view, String text, String[] words, int color,
                                        View.OnClickListener[] listeners) {
        TextSpanUtils.setClickableSpans(view, text, words, color, listeners);
    }
}
