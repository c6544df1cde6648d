/*
 * Puts plain text on the system clipboard and confirms with a toast. A null context, empty text or
 * a missing clipboard service does nothing and shows no toast.
 */
package h.a;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import common.util.ToastUtils;

/**
 * Copies text to the clipboard.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    /** Copies the text and confirms with the message (a default one when empty). */
    public static void copyText(Context context, String text, String message) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        // "text" is only the clip's label; pasting gives the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // An empty or null message falls back to the default confirmation.
        ToastUtils.show(TextUtils.isEmpty(message) ? "已复制到剪贴板" : message);
    }
}
