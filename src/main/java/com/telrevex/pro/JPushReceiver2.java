/*
 * Handles incoming push messages and manages which account the device is bound to. onMessage first
 * tries to read the content as an overlay notice. Cancel topics close the matching popup, other
 * topics open one, and the video-review topic also raises a system notification. Content that is
 * not an overlay notice is parsed as a PushNotice and passed to MainActivity when its code is
 * positive. Account binding is tracked in boundAccount, and three helpers start UploadFileService
 * for evidence files.
 */
package com.telrevex.pro;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.notification.Notifications;
import com.telrevex.pro.notification.OverlayNotifyManager;
import com.telrevex.pro.notification.bean.AppNotifyDTO;
import com.telrevex.pro.notification.bean.AppNotifyFactory;
import com.telrevex.pro.ui.cases.upload.UploadFileService;
import com.telrevex.pro.ui.main.MainActivity;

import jacky.utils.JsonUtils;

import java.util.Map;

/**
 * 阿里云推送的消息接收器，同时负责把推送账号（别名）绑定到当前登录用户。
 * <p>
 * 透传消息解析为 AppNotifyDTO 后以悬浮窗提示（视频连线等），取消类消息关闭对应的悬浮窗，视频审查消息另发系统通知；
 * 其余带 code 的透传消息是推送通知（PushNotice），交给主界面处理；通知的到达与点击交给 Notifications。
 */
public class JPushReceiver2 extends MessageReceiver {

    private static final String TAG = "JPushReceiver2";

    /**
     * 当前已绑定的推送账号，避免重复绑定
     */
    private static volatile String boundAccount;

    // ------------------------------------------------------------------ 推送回调

    @Override
    public void onMessage(Context context, CPushMessage message) {
        if (message == null) {
            return;
        }
        Log.d(TAG, "message: " + message.getContent());
        // A null result means the content is not an overlay notice, so the PushNotice path below
        // gets a chance at it.
        AppNotifyDTO dto = AppNotifyFactory.createFromMessage(message.getContent());
        if (dto == null) {
            PushNotice notice = parseNotice(message.getContent());
            if (notice != null) {
                MainActivity.handlePushNotice(context, notice);
            }
            return;
        }
        OverlayNotifyManager manager = OverlayNotifyManager.getInstance(context.getApplicationContext());
        String topic = dto.getTopicCode();
        // Both cancel topics only close the popup for the matching video order. No new popup or
        // notification is shown for them.
        if (OverlayNotifyManager.video_cancel.equals(topic)
                || OverlayNotifyManager.SYSTEM_VIDEO_INVITATION_CANCEL.equals(topic)) {
            manager.closeMsgViewByVideoOrderNo(dto);
        } else {
            manager.showPopupMessage(dto);
            // This topic shows the popup and also posts a system notification, using notaryFileId
            // from the extra map.
            if (OverlayNotifyManager.SYSTEM_ORDER_VIDEO_TOAMINE.equals(topic)) {
                Notifications.notifyVideoReview(context, JsonUtils.getString(dto.getExtra(), "notaryFileId"), dto.getMessage());
            }
        }
    }

    /**
     * 推送通知（PushNotice）：code 大于 0 的 JSON，否则为 null
     */
    private static PushNotice parseNotice(String content) {
        try {
            // Malformed JSON throws a RuntimeException, which the catch below turns into null. A
            // code of 0 or less, including a missing code that defaults to 0, also gives null. For
            // example, content whose code is 3 returns the notice, and code 0 returns null.
            PushNotice notice = new Gson().fromJson(content, PushNotice.class);
            return notice != null && notice.code > 0 ? notice : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "not a push notice: " + content);
            return null;
        }
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Notifications.onNotification(context, title, summary, extraMap);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Notifications.onNotificationOpened(context, title, summary, extraMap);
    }

    // ------------------------------------------------------------------ 账号绑定

    /**
     * 登录成功、进入主界面之前调用：把推送账号绑定到刚登录的用户
     */
    public static void onUserLogin() {
        // Forgetting the last account forces a fresh bind even when the same user id logs in
        // again.
        boundAccount = null;
        setJpushAlias();
    }

    /**
     * 以当前用户 id 作为推送账号绑定；未登录时不做任何事
     */
    public static void setJpushAlias() {
        UserBean user = App.getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.userId)) {
            return;
        }
        final String account = user.userId;
        // Skips the network call when this account is already bound.
        if (account.equals(boundAccount)) {
            return;
        }
        CloudPushService service = pushService();
        if (service == null) {
            return;
        }
        service.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // Recorded only on success, so after a failure the next call tries to bind again.
                boundAccount = account;
                Log.d(TAG, "bindAccount success " + account);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w(TAG, "bindAccount failed " + errorCode + " " + errorMessage);
            }
        });
    }

    /**
     * 未登录（停留在登录页）时解除账号绑定，避免继续收到上一个用户的推送
     */
    public static void reset() {
        CloudPushService service = pushService();
        if (service == null) {
            // With no push service there is nothing to unbind, so the record is just cleared.
            boundAccount = null;
            return;
        }
        service.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // Cleared only once the unbind succeeds; after a failure the old account stays
                // recorded, and setJpushAlias for that same id is skipped.
                boundAccount = null;
                Log.d(TAG, "unbindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w(TAG, "unbindAccount failed " + errorCode + " " + errorMessage);
            }
        });
    }

    /**
     * 推送设备 id；推送未初始化时为 null
     */
    public static String getPushDeviceId() {
        CloudPushService service = pushService();
        return service == null ? null : service.getDeviceId();
    }

    // ------------------------------------------------------------------ 离线证据

    /**
     * 证据文件已生成（尚未提交服务器）：唤起上传服务，使其接管文件
     */
    public static void onEvidenceReady() {
        // onEvidenceReady, syncOfflineEvid and handleInternalData all start the same service. Only
        // the reason written to the log differs.
        startUploadService("evidence ready");
    }

    /**
     * 离线证据的文件还在应用私有目录：唤起上传服务整理并同步
     */
    public static void syncOfflineEvid() {
        startUploadService("sync offline evidence");
    }

    /**
     * 位于应用内部存储（/data/）的证据文件：交给上传服务转存后再查看
     */
    public static void handleInternalData() {
        startUploadService("internal data");
    }

    private static void startUploadService(String reason) {
        // Does nothing before App.onCreate has run.
        Context context = App.getInstance();
        if (context == null) {
            return;
        }
        Log.d(TAG, "start upload service: " + reason);
        try {
            context.startService(new Intent(context, UploadFileService.class));
        } catch (RuntimeException e) {
            // 后台启动服务受限（Android 8+）时，等下次进入前台由上传页绑定服务
            Log.w(TAG, "start upload service failed", e);
        }
    }

    private static CloudPushService pushService() {
        try {
            // Any RuntimeException from the factory is treated as "not ready" and turns into null,
            // which every caller checks for.
            return PushServiceFactory.getCloudPushService();
        } catch (RuntimeException e) {
            Log.w(TAG, "push service not ready", e);
            return null;
        }
    }
}
