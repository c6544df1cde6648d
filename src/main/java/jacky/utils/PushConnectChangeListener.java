/*
 * Reacts to push-connection changes by retrying the connection on RxJava timers. On each
 * disconnect it waits 30 s and then checks the connection. If it is connected, the counter resets.
 * If it is offline and under the limit, it waits again without counting. Otherwise it counts an
 * attempt and reconnects, or fully resets and re-initializes the channel once the count reaches
 * max. retryConnectTimes is the state shared by every path.
 */
package jacky.utils;

import com.alibaba.sdk.android.push.PushControlService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telrevex.pro.App;
import com.telrevex.pro.AppPusher;
import com.telrevex.pro.JPushReceiver2;
import com.zenvatro.log.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class PushConnectChangeListener implements PushControlService.ConnectionChangeListener {
    /**
     * This counter goes back to 0 on onConnect, on a check that finds the channel connected, or
     * once it exceeds max.
     */
    private int retryConnectTimes = 0;
    /**
     * 50 counted attempts before a full reset replaces plain reconnects.
     */
    final int max = 50;

    @Override
    public void onConnect() {
        retryConnectTimes = 0;
        Logger.d("ali push onConnect");
    }

    @Override
    public void onDisconnect(String errorCode, String errorMsg) {
        Logger.d("ali push onDisconnect code", errorCode, "msg", errorMsg, "推送已断开，重试" + retryConnectTimes);
        delayRetryConnect(errorCode, errorMsg, System.currentTimeMillis());
    }

    private void delayRetryConnect(String errorCode, String errorMsg, long timestamp) {
        // Only a count above 50, for example 51, stops the retries. The counter is then reset so
        // that a later disconnect starts fresh.
        if (retryConnectTimes > max) {
            boolean isConnected = PushServiceFactory.getPushControlService().isConnected();
            boolean net = AppUtils.isNetworkAvailable(App.getInstance());
            Logger.e("retryConnectTimes", retryConnectTimes, "stop retry connect", "network", net, "connected", isConnected, "disconnectTime", getTime(timestamp), "code", errorCode, "msg", errorMsg);
            retryConnectTimes = 0;
            return;
        }
        // After 30 s the status is checked on the main thread.
        Observable.timer(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    boolean isConnected = PushServiceFactory.getPushControlService().isConnected();
                    boolean net = AppUtils.isNetworkAvailable(App.getInstance());

                    Logger.d("retryConnectTimes", retryConnectTimes, "net", net, "connected", isConnected, "disconnectTime", getTime(timestamp), "code", errorCode, "msg", errorMsg);
                    if (isConnected) {//已连接上
                        retryConnectTimes = 0;
                        return;
                    }
                    //仍未连接
                    if (!net && retryConnectTimes < max) {//无网络延迟等待，否则继续尝试连接
                        // While the device is offline and under the limit, the method waits
                        // another 30 s without counting, so offline periods use up no attempts.
                        delayRetryConnect(errorCode, errorMsg, timestamp);
                    } else {
                        // Reached when online, or when offline with the count already at max.
                        retryConnect(errorCode, errorMsg, timestamp);
                    }
                });
    }


    private String getTime(long timestamp) {
        return StringUtils.formatTime("yyyy-MM-dd HH:mm:ss:SSS", timestamp);
    }

    private void retryConnect(String errorCode, String errorMsg, long timestamp) {
        retryConnectTimes++;
        Logger.d("retryConnectTimes", retryConnectTimes, "disconnectTime", getTime(timestamp), "code", errorCode, "msg", errorMsg);
        // Counts 1 to 49 call reconnect. Count 50 gives 50 < 50 = false, which triggers a reset
        // and re-initialization.
        retryPushConnect(retryConnectTimes < max);
    }

    public static void retryPushConnect(boolean isReconnect) {
        if (!isReconnect) {
            // The full path resets the control service and reruns initCloudChannel. The other path
            // only asks for a reconnect.
            PushServiceFactory.getPushControlService().reset();
            AppPusher.initCloudChannel(App.getInstance());
        } else {
            PushServiceFactory.getPushControlService().reconnect();
        }
        // In both branches setJpushAlias runs 60 s later. Because there is no observeOn, it runs
        // on RxJava's timer thread.
        Observable.timer(60, TimeUnit.SECONDS)
                .subscribe(aLong -> JPushReceiver2.setJpushAlias()
                );
    }

}
