/*
 * Runs the main screen's push set-up: it binds the push alias, checks the notification permission
 * with the Activity, and starts the keep-alive job service.
 */
package core.app.common.push;

import android.app.Activity;

import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.notification.Notifications;

import jacky.utils.KeepAliveJobService;

/**
 * 主界面打开时登记推送：把推送账号绑定到当前用户，提醒开启通知权限，并按设置启动推送保活任务。
 */
public final class PushHelper {

    private PushHelper() {
    }

    public static void register(Activity activity) {
        if (activity == null) {
            return;
        }
        // The alias is set first so pushes can reach this user before the permission prompt or
        // keep-alive job.
        JPushReceiver2.setJpushAlias();
        Notifications.checkNotificationOpen(activity);
        // The application context is passed so the job does not hold on to the Activity.
        KeepAliveJobService.keepAliveJobService(activity.getApplicationContext(), false);
    }
}
