/*
 * A single delayed task on the main looper finishes the activity. onActivity cancels it and,
 * unless paused, reposts it, so each call restarts the five-minute countdown, while onPause
 * cancels it until onResume starts it again.
 */
package app.scan.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页长时间无操作（5 分钟）时关闭页面，以免一直占用相机和电量
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;
    /**
     * Starts paused, so onActivity does nothing until the first onResume.
     */
    private boolean paused = true;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        this.finishTask = () -> {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        };
    }

    /**
     * 有扫码结果等活动时重新计时
     */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        if (!paused) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public void onResume() {
        paused = false;
        onActivity();
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }
}
