/*
 * Answers whether the app is still in front of the user by combining three signals: screen-off
 * broadcasts, home and recent-apps key presses reported when system dialogs close, and the process
 * importance from the activity manager. The constructor seeds the screen state and registers the
 * receiver, onReceive updates two flags, and checkForeground and watchForeground read them to
 * choose which runnable to run. checkForeground starts a watch by clearing any key press recorded
 * before it, so only later presses make watchForeground report leaving.
 */
package helper.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.util.List;

/**
 * Tells whether the app is still what the user sees. It registers itself on the context it is
 * made with (unregister it there when done) and follows the screen going off and the home /
 * recent-apps keys; together with the process importance this answers "is the app in front".
 */
public class ScreenReceiver extends BroadcastReceiver {

    private static final String EXTRA_REASON = "reason";

    /**
     * Volatile so that writes made in onReceive are seen by checks made on other threads; screenOn
     * keeps true only until the constructor asks the power service.
     */
    private volatile boolean screenOn = true;
    /**
     * Set by a home or recent-apps key press and cleared only by the two check methods, so one key
     * press is reported at most once.
     */
    private volatile boolean leftByKey;

    public ScreenReceiver(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a power service the screen is taken as on, which leaves the decision to the
        // process importance.
        screenOn = power == null || power.isInteractive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From Android 13 the receiver is registered as not exported, so it takes no broadcasts
        // sent by other apps; these system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            screenOn = true;
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(EXTRA_REASON);
            // The home and recent-apps keys take the user away from the app.
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                leftByKey = true;
            }
        }
    }

    /** Runs inFront when the app is in front now, else notInFront. */
    public void checkForeground(Context context, Runnable inFront, Runnable notInFront) {
        leftByKey = false;
        if (isInFront(context)) {
            run(inFront);
        } else {
            run(notInFront);
        }
    }

    /**
     * Called repeatedly while watching: runs left once the user has gone elsewhere (another app,
     * the home screen, screen off), else stayed.
     */
    public void watchForeground(Context context, Runnable left, Runnable stayed) {
        // A recorded key press wins over the importance check, so left runs even while the process
        // still reports foreground importance; the flag is then cleared so the next call judges
        // afresh.
        if (leftByKey || !isInFront(context)) {
            leftByKey = false;
            run(left);
        } else {
            run(stayed);
        }
    }

    private boolean isInFront(Context context) {
        if (!screenOn) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity manager the app is assumed to be in front, while a null process list
        // below counts as not in front.
        if (manager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Importance numbers grow as a process matters less, so only IMPORTANCE_FOREGROUND
                // or a smaller value passes; a visible-only or background process fails.
                return process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // The app's own pid missing from the list counts as not in front.
        return false;
    }

    /**
     * Lets callers pass null for a branch they don't need.
     */
    private static void run(Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
