/*
 * Gathers the app's system notification helpers as static methods over Android's
 * NotificationManager. On Android O and later, initChannel must run before the two notify methods,
 * because they post to the channel ids it registers. Each notify method posts with a fixed
 * notification id, so a new call replaces the earlier notification of its kind. A tapped push
 * enters through onNotificationOpened, which builds an AppNotifyDTO and hands it to
 * NotifyRouterClient for navigation. appNotify sends a DTO's type and extra to the server as a
 * JSON body, and checkNotificationOpen prompts the user toward the settings page when
 * notifications are off.
 */
package com.telrevex.pro.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.flutter.FlutterBoost;
import com.telrevex.http.CenterApi;
import com.telrevex.http.HttpClient;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.notification.bean.AppNotifyDTO;
import com.telrevex.pro.notification.bean.AppNotifyFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import jacky.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Notifications {

    /**
     * Id of the high-importance channel used by notifyInterviewEnd. Registering an existing id
     * again does not reset an importance level the user has changed.
     */
    public static final String CHANNEL_FIRST_ID = "1";
    public static final String CHANNEL_ID_VIDEO_REVIEW = "videoReview";

    /**
     * Shows the prompt at most once per calendar day while notifications are disabled. A null
     * activity, or notifications already enabled, does nothing.
     */
    public static void checkNotificationOpen(Activity activity) {
        if (activity == null) return;
        if (!areNotificationsEnabled(activity)) {
            // 通知未开启，每天最多提示一次
            long time = PreferenceUtils
                    .get("file_common")
                    .getLong("last_show_notification_open", 0);
            // Days are compared as yyyyMMdd strings in the device's default time zone, so a prompt
            // at 23:50 and a check at 00:10 count as different days. The stored default of 0
            // formats to a date long past, so the first check always prompts.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String today = sdf.format(System.currentTimeMillis());
            if (!TextUtils.equals(sdf.format(time), today)) {
                // The timestamp is saved before the dialog is shown, so the day counts as used
                // even if the user dismisses the dialog.
                PreferenceUtils.get("file_common")
                        .edit()
                        .putLong("last_show_notification_open",
                                System.currentTimeMillis())
                        .apply();
                new AlertDialog()
                        .setContent("您还未开启消息通知，通知未开启将无法接收视频连线通知，是否前往开启？")
                        .setBtnOk("去开启", (dialog, which) -> {
                            // Opens this app's system details page, where notifications can be
                            // switched on. A failure to start it is caught and ignored, so the
                            // button cannot crash the app.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings
                                // screen out of this app's back stack and out of the recents list
                                // once the user leaves it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                            }
                        })
                        .setBtnCancel("暂时不用", null)
                        .show(activity);
            }
        }
    }

    /**
     * Reads the app-wide notification switch through NotificationManagerCompat, which also works
     * below Android O.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * On Android O and later a notification posted to an unregistered channel id is not shown, so
     * both channels are created here. Older versions have no channels, so nothing is done there.
     */
    public static void initChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;
            notificationManager.createNotificationChannel(builderInterviewChannel());
            notificationManager.createNotificationChannel(builderVideoReviewChannel());
        }
    }

    /**
     * High importance lets these notifications appear as heads-up banners. The light and vibration
     * settings apply only when the channel is first created.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel builderInterviewChannel() {
        String name = "重要的通知";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_FIRST_ID,
                name, importance);

        notificationChannel.setDescription("业务通知");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // Timings are in milliseconds and alternate between off and on, starting with a delay.
        notificationChannel.setVibrationPattern(new long[]{
                100, 200, 300, 400, 500, 400, 300, 200, 400});
        return notificationChannel;
    }

    /**
     * Default-importance channel with a custom sound. A channel's sound and vibration are fixed
     * once it has been created, so changing them here only reaches existing installs under a new
     * channel id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel builderVideoReviewChannel() {
        String name = "视频审查";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_VIDEO_REVIEW,
                name, importance);

        channel.setDescription("视频审查消息提醒");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{
                100, 200, 300, 400, 500, 400, 300, 200, 400});
        channel.setSound(Uri.parse("android.resource://" + App.getInstance()
                .getPackageName() + "/" + R.raw.video_review_notification), new AudioAttributes
                .Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build());
        return channel;
    }

    /**
     * Posts an "interview ended" notification whose tap opens the Flutter acceptdetail page for
     * notaryFileId. It uses notification id 0, so a second call replaces the first.
     */
    public static void notifyInterviewEnd(
            Context context,
            String notaryFileId
    ) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // With setAutoCancel(false) the notification stays after it is tapped. With
        // setOnlyAlertOnce(true), re-posting to id 0 while it is showing does not sound or vibrate
        // again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_FIRST_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("点击查看订单")
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setContentTitle("访谈已结束");
        // Android S and later require an explicit mutability flag on every PendingIntent, so
        // FLAG_MUTABLE is added there. Earlier versions get FLAG_UPDATE_CURRENT alone.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        Map<String, Object> params = new HashMap<>();
        params.put("notaryFileId", notaryFileId);
        params.put("isShowMenu", false);
        // Request code 0 is used only here; notifyVideoReview uses 1, so with FLAG_UPDATE_CURRENT
        // each kind of notification keeps its own intent and extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 0,
                FlutterBoost.build(
                        context,
                        "acceptdetail",
                        params
                ), flags));
        notificationManager.notify(0, builder.build());
    }

    /**
     * Same flow as notifyInterviewEnd, but on the video review channel, with the caller's text,
     * the social category and notification id 1. It therefore never replaces the interview-ended
     * notification, and only one review notification shows at a time.
     */
    public static void notifyVideoReview(
            Context context,
            String notaryFileId,
            String contentText
    ) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_VIDEO_REVIEW)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(contentText)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setContentTitle("视频审查");
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        Map<String, Object> params = new HashMap<>();
        params.put("notaryFileId", notaryFileId);
        params.put("isShowMenu", false);
        builder.setContentIntent(PendingIntent.getActivity(context, 1,
                FlutterBoost.build(
                        context,
                        "acceptdetail",
                        params
                ), flags));
        notificationManager.notify(1, builder.build());
    }

    public static void onNotification(
            Context context,
            String title,
            String message,
            Map<String, String> extra) {
        // 通知消息
    }

    /**
     * Turns a tapped push into an AppNotifyDTO and routes it. A null DTO, or a DTO of type 2, is
     * dropped without navigation.
     */
    public static void onNotificationOpened(
            Context context,
            String title,
            String message,
            String extra
    ) {
        // 通知点击
        AppNotifyDTO dto = AppNotifyFactory.createFromNotification(title, message, extra);
        if (dto != null) {
            if (dto.getType() == 2) {
                return;
            }
            NotifyRouterClient.getInstance().route(context, dto);
        }
    }

    /**
     * Builds a request body from the DTO's type and extra and posts it through
     * CenterApi.appNotify, with HttpClient.get() composed onto the stream. Nothing is sent until
     * the returned Observable is subscribed.
     */
    public static Observable<ResponseBody<Object>> appNotify(AppNotifyDTO dto) {
        return Observable.just(dto)
                .map(notifyDTO -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", dto.getType());
                    params.put("extra", dto.getExtra());
                    Gson gson = new Gson();
                    // Serializing the map and parsing it back yields a Gson JsonObject, e.g.
                    // {type=3, extra=x} becomes {"type":3,"extra":"x"}. A null extra is left out,
                    // because Gson drops null values by default.
                    return gson.fromJson(gson.toJson(params), JsonObject.class);
                })
                .flatMap(jsonObject -> HttpClient.create(CenterApi.class)
                        .appNotify(jsonObject))
                .compose(HttpClient.get());
    }
}
