/*
 * Foreground service started by the keep-alive job. It shows a persistent notification, then
 * checks the push channel and stops itself once the channel is confirmed on or is turned on
 * successfully. If the status check or the turn-on call fails, the outcome is only logged and the
 * service keeps running in the foreground. Its progress is recorded through
 * KeepAliveJobService.logger, so it lands in the same preference-backed log as the job's own
 * entries.
 */
package jacky.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telrevex.pro.R;
import com.zenvatro.log.Logger;

public class KeepAliveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startNotification runs first because a service launched with startForegroundService must
        // call startForeground promptly, or the system stops the app.
        startNotification(this);
        checkPushConnect();
        // The base implementation supplies the restart mode. Each new start command repeats the
        // notification and the channel check.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    private void startNotification(Service context) {
        // NotificationChannel exists only from API 26. Creating a channel again with an existing
        // id updates it instead of adding a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("keepAlive", "推送保活通知", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("防止推送连接断掉，接收视频连线消息");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
        // Notification id 100 is shown on channel "keepAlive", which must match the channel id
        // created above.
        context.startForeground(100, new NotificationCompat.Builder(context, "keepAlive")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("防止推送连接断开，无法收到视频连线消息，可在我的-功能设置关闭")
                .setContentTitle("推送连接保活通知")
                .build());
    }

    private void checkPushConnect() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.d("checkPushChannelStatus ", s, "on".equals(s));
                if ("on".equals(s)) {
                    stop();
                } else {
                    pushService.turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Logger.d("turnOnPushChannel ", s);
                            KeepAliveJobService.logger("KeepAliveService turnOnPushChannel ", s);
                            stop();
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Logger.d("turnOnPushChannel failed", s, s1);
                            KeepAliveJobService.logger("KeepAliveService turnOnPushChannel failed", s, s1);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String s, String s1) {
                Logger.d("checkPushChannelStatus failed", s, s1);
                KeepAliveJobService.logger("KeepAliveService checkPushChannelStatus failed", s, "" + "on".equals(s));
            }
        });
    }

    /**
     * Records the stop in the shared push log and then ends the service.
     */
    private void stop() {
        KeepAliveJobService.logger("KeepAliveService stop");
        stopSelf();
    }
}
