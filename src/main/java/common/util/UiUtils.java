/*
 * Focuses a view and raises the soft keyboard for it, and passes text copying on to CommonUtils;
 * both methods are stateless statics.
 */
package common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Keyboard and clipboard helpers of the forms.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /** Focuses the field and opens the keyboard for it. */
    public static void showSoftInput(Context context, View view) {
        // A null context or view does nothing, so callers need not check either one first.
        if (context == null || view == null) {
            return;
        }
        // A view that is not focusable in touch mode ignores requestFocus, so both flags are set
        // first; otherwise the keyboard has no focused field to attach to.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Copies the view's text and confirms with the message (a default one when null). */
    public static void copyText(TextView view, String message) {
        CommonUtils.copyText(view, message);
    }
}
