/*
 * Turns chosen words of a text into clickable, coloured spans with no underline, and sets the
 * result on a TextView.
 */
package util.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Clickable words inside a text.
 */
public final class TextSpanUtils {

    private TextSpanUtils() {
    }

    /**
     * Shows the text with each of the words made clickable; the word at index i runs the
     * listener at index i. Words are drawn in the colour given, or in the view's link colour
     * when it is 0. A word not found in the text is skipped.
     */
    public static void setClickableSpans(TextView view, String text, String[] words, int color,
                                         View.OnClickListener[] listeners) {
        SpannableString spannable = new SpannableString(text);
        // Resolved once, so every word gets the same colour; since 0 selects the view's link
        // colour, a fully transparent colour cannot be requested.
        int linkColor = color != 0 ? color : view.getLinkTextColors().getDefaultColor();
        // Stops at the shorter array, so with three words and two listeners the third word stays
        // plain.
        for (int i = 0; i < words.length && i < listeners.length; i++) {
            // Only the first occurrence of a word is linked.
            int start = text.indexOf(words[i]);
            if (start < 0) {
                continue;
            }
            View.OnClickListener listener = listeners[i];
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A null listener gives a span that colours the word but does nothing on tap.
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(linkColor);
                    paint.setUnderlineText(false);
                }
            }, start, start + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // Without LinkMovementMethod the spans receive no clicks.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash when a word is tapped.
        view.setHighlightColor(Color.TRANSPARENT);
    }
}
