/*
 * Provides an input filter that keeps only ASCII letters and digits.
 */
package tools.android;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Ready-made input filters.
 */
public final class InputFilters {

    private InputFilters() {
    }

    /** Keeps only ASCII letters and digits of what is typed or pasted. */
    public static InputFilter alphaNumeric() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Every character is checked and copied, but the copy is returned only when
                // something was dropped, because null tells the field to accept the input
                // unchanged. So "a-b1" becomes "ab1", and letters outside ASCII are removed.
                StringBuilder kept = new StringBuilder(end - start);
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        kept.append(c);
                    } else {
                        changed = true;
                    }
                }
                return changed ? kept.toString() : null;
            }
        };
    }
}
