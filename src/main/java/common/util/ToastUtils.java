/*
 * Sends every message through show(message, duration), which drops empty text and posts the work
 * to a main-looper Handler when called from another thread. showNow keeps the current toast in
 * sToast and cancels it before making the next, so quick messages replace each other rather than
 * queue. The check helpers and copy build on show. All of them use the application context from
 * App.getInstance and do nothing when it is null.
 */
package common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.telrevex.pro.App;

/**
 * Short messages for the user. Any thread may call; the toast is shown on the main thread and a new
 * one replaces the one still showing. The check helpers return whether they showed the tip, so a
 * form check reads {@code if (ToastUtils.showIf(name.isEmpty(), "请输入姓名")) return;}.
 */
public final class ToastUtils {

    /**
     * Created on the class's first use and bound to the main looper, whatever thread triggers it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside showNow, which always runs on the main thread, so it needs no
     * locking.
     */
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void show(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence message) {
        show(message, Toast.LENGTH_LONG);
    }

    /**
     * Shows the tip when the condition holds; returns the condition.
     */
    public static boolean showIf(boolean condition, CharSequence tip) {
        // The condition is returned even when the tip is empty and no toast appears.
        if (condition) {
            show(tip);
        }
        return condition;
    }

    /**
     * Shows the tip when the text is null or empty; returns whether it was.
     */
    public static boolean showIfEmpty(CharSequence text, CharSequence tip) {
        return showIf(TextUtils.isEmpty(text), tip);
    }

    /**
     * Puts the text on the clipboard and says so.
     */
    public static void copy(CharSequence text) {
        Context context = App.getInstance();
        // A null text copies nothing. An empty text is still copied, and the confirmation still
        // shows.
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        show("已复制到剪贴板");
    }

    private static void show(CharSequence message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A Toast must be created on a thread with a Looper. Main-thread callers show at once, in
        // order with their own code, while other threads post to MAIN.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message, duration);
        } else {
            MAIN.post(() -> showNow(message, duration));
        }
    }

    private static void showNow(CharSequence message, int duration) {
        Context context = App.getInstance();
        if (context == null) {
            return;
        }
        // Cancelling first hides a toast still on screen, so the new one appears without waiting.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, duration);
        sToast.show();
    }
}
