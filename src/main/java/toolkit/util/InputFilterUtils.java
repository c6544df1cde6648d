/*
 * Builds EditText input filters from one-character regular expressions. allowOnly tests each typed
 * or pasted character on its own. It returns null to accept the input untouched, or the input with
 * rejected characters removed, and setFilters installs the filters.
 */
package toolkit.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

import common.util.CommonUtils;

/**
 * Input filters of the form fields. A filter drops the characters it does not allow from what
 * is typed or pasted and keeps the rest.
 */
public final class InputFilterUtils {

    /** Chinese characters, letters, digits, spaces and common punctuation; no emoji or symbols. */
    private static final Pattern TEXT = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9 \\-_()（）·.,，。]");
    /** Letters, digits and dashes, as in tracking numbers. */
    private static final Pattern CODE = Pattern.compile("[A-Za-z0-9\\-]");
    private static final Pattern NUMBER = Pattern.compile("[0-9]");

    private InputFilterUtils() {
    }

    public static void setFilters(EditText editText, InputFilter... filters) {
        // Replaces any filters the field had, such as a length limit from its layout, so every
        // wanted filter must be passed in one call.
        editText.setFilters(filters);
    }

    public static InputFilter textFilter() {
        return allowOnly(TEXT);
    }

    public static InputFilter codeFilter() {
        return allowOnly(CODE);
    }

    public static InputFilter numberFilter() {
        return allowOnly(NUMBER);
    }

    /** Limits the length and tells the user with the tip when more is typed. */
    public static InputFilter maxLengthFilter(int max, String tip) {
        return CommonUtils.lengthFilter(max, tip);
    }

    static InputFilter allowOnly(Pattern allowed) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Stays null while every character is allowed, so ordinary typing copies nothing.
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Each char is matched alone, so an emoji, made of two surrogate chars,
                    // matches no pattern and is dropped.
                    boolean ok = allowed.matcher(String.valueOf(c)).matches();
                    if (!ok && kept == null) {
                        // At the first rejected character the allowed run before it is copied, and
                        // later allowed characters are appended, so "ab#c" becomes "abc".
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (ok && kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the input as typed
                return kept == null ? null : kept.toString();
            }
        };
    }
}
