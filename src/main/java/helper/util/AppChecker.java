/*
 * Runs checks for the main screen: an upgrade check through Bugly when it opens, and on each
 * resume a check that logs the user out once a login kept for automatic login has grown too old.
 */
package helper.util;

import android.app.Activity;

import com.telrevex.pro.App;
import com.tencent.bugly.beta.Beta;

import java.util.concurrent.TimeUnit;

import jacky.utils.PreferenceUtils;

/**
 * Checks the main screen runs when it opens and when it comes back to the front.
 */
public class AppChecker {

    /** A login kept for automatic login is good for this long. */
    private static final long TOKEN_LIFETIME = TimeUnit.HOURS.toMillis(9);
    /** HttpCallback's code for an expired login; it logs out to the login screen. */
    private static final int LEVEL_EXPIRED = 1;

    /** Looks for a newer version of the app when the main screen opens. */
    public void check(Activity activity) {
        Beta.checkUpgrade();
    }

    /**
     * With automatic login on, a login older than 9 hours (saved at login as token_update_time)
     * has expired: the user is logged out and asked to log in again.
     */
    public static void checkOnResume(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!PreferenceUtils.getBoolean("file_user", "isAutomaticLogin", false)) {
            return;
        }
        long loginTime = PreferenceUtils.get("file_common").getLong("token_update_time", 0);
        // Age is measured against wall-clock time: a missing save time reads as 0 and so counts as
        // expired at once, and a login saved 10 hours ago is past the 9-hour limit.
        if (System.currentTimeMillis() - loginTime > TOKEN_LIFETIME) {
            App.logout("登录已过期，请重新登录", LEVEL_EXPIRED);
        }
    }
}
