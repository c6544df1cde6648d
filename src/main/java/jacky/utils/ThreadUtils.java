/*
 * Runs work on the main thread through one Handler bound to the main Looper: inline when the
 * caller is already on that thread, otherwise queued behind it; sleep is handed to AppUtils.
 */
package jacky.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread posting and sleeping.
 */
public final class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void sleep(long millis) {
        AppUtils.sleep(millis);
    }
}
