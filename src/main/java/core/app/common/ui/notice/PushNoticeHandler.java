/*
 * Turns a tapped push notice into an action chosen by its code. One code opens the meeting screen
 * with the notice's meeting fields, but only within a time window and only when logged in;
 * otherwise the notice is parked on the app instance and the root screen opens in welcome mode.
 * Another code logs the user out with the notice text. Every other code is posted as a system
 * notification that reopens the app's launch activity.
 */
package core.app.common.ui.notice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.notification.Notifications;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.order.ChatMeetingActivity;

import common.util.ToastUtils;

/**
 * 处理点开的推送通知（PushNotice）：
 * 视频面签邀请打开会议（超过 100 秒视为过期；未登录时先记下，登录后由主界面打开），
 * 下线通知退出登录，企业通知 / 公告显示为系统通知。
 */
public final class PushNoticeHandler {

    /** 面签邀请的有效期 */
    private static final long INVITE_VALID_MS = 100_000L;

    private PushNoticeHandler() {
    }

    public static void handle(Context context, PushNotice notice) {
        if (context == null || notice == null) {
            return;
        }
        switch (notice.code) {
            case PushNotice.CODE_3: {
                // Math.abs also counts a pushTime that is ahead of the device clock. A notice
                // pushed 120 s ago gives 120000 > 100000 and stops here; one 30 s ahead gives
                // 30000 and goes on.
                if (Math.abs(System.currentTimeMillis() - notice.pushTime) > INVITE_VALID_MS) {
                    ToastUtils.show("接谈请求已超时...");
                    return;
                }
                if (!App.isLoggedIn()) {
                    // A later invite replaces one that is still pending, so only the newest is
                    // kept.
                    App.getInstance().pendingNotice = notice;
                    RootActivity.start(context, RootActivity.MODE_WELCOME);
                    return;
                }
                ChatMeetingActivity.start(context, notice.appointmentInterviewId, notice.meetingType,
                        notice.getPath(), notice.paperTitle, notice.orderNo,
                        notice.productNo, notice.olOrderId);
                break;
            }
            case PushNotice.CODE_2:
                App.logout(TextUtils.isEmpty(notice.msg) ? "您的账号已下线" : notice.msg, 1);
                break;
            default:
                notify(context, notice);
                break;
        }
    }

    private static void notify(Context context, PushNotice notice) {
        if (TextUtils.isEmpty(notice.msg)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notifications.initChannel(context);
        String title = notice.code == PushNotice.CODE_100 ? "公告" : "通知";
        // This is null when the package has no launch activity, and the notification then has no
        // tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Notifications.CHANNEL_FIRST_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(notice.msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notice.msg))
                .setWhen(notice.time)
                .setAutoCancel(true);
        if (launch != null) {
            int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            // The notice code is the request code, so notices with the same code share one
            // PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, notice.code, launch, flags));
        }
        // Notices with equal time replace each other. The remainder keeps the id in int range; for
        // example, time 2147483650 gives id 3.
        manager.notify((int) (notice.time % Integer.MAX_VALUE), builder.build());
    }
}
