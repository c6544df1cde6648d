/*
 * Collects stateless static helpers that screens and services call directly. Most screen-opening
 * helpers funnel through startActivity, which adds the new-task flag outside an activity and turns
 * a missing or forbidden target into false, so callers chain fallbacks on the boolean result. The
 * notification helpers share buildNotification, which sets up the channel before each build. The
 * report helpers wrap a message in device details and a time, write it to the local log file
 * through logToFile and then pass it to the analytics agent. The input checks use patterns
 * compiled once in static fields.
 */
package jacky.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.notification.Notifications;
import com.umeng.analytics.MobclickAgent;
import com.zenvatro.log.Logger;

import app.support.util.DensityUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * App level helpers: settings screens, overlay and battery permissions, status bar, notifications,
 * error reports and a few input checks.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * One or more word characters, dots, pluses or hyphens, an @, then a label and at least one
     * dot-separated label; an address with no dot after the @ fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9, so a number starting 12 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern LETTER_OR_DIGIT = Pattern.compile("^[A-Za-z0-9]+$");
    /**
     * Seventeen digits plus a final digit or X in either case; the check character itself is
     * verified in isIdCard.
     */
    private static final Pattern ID_CARD_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final Pattern ID_CARD_15 = Pattern.compile("^\\d{15}$");
    /**
     * Per-position weights for the first 17 digits; ID_CHECK is indexed by the weighted sum modulo
     * 11.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * File name inside StorageUtil.getLogDir() that logToFile appends to.
     */
    private static final String LOG_FILE = "app_log.txt";

    private AppUtils() {
    }

    // ------------------------------------------------------------------ start up

    /** Creates the app's storage folders once the storage permission is granted. */
    public static void prepare() {
        StorageUtil.initialize();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so code further up can still
            // see the interruption; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ settings screens

    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // Starting an activity from a non-activity context such as the application or a service
        // requires FLAG_ACTIVITY_NEW_TASK, otherwise the system throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.w("start activity failed", intent, e.getMessage());
            return false;
        }
    }

    /** Opens this app's page in the system settings. */
    public static boolean toApplicationDetailSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI tells the details screen which app to show.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return startActivity(context, intent);
    }

    public static boolean toSettings(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Opens the phone maker's auto-start manager. When no known screen opens, the app's settings
     * page is opened instead unless noWayToSetting is set. Returns whether a screen was opened.
     */
    public static boolean toBootManagerActivity(Context context, boolean noWayToSetting) {
        for (ComponentName component : bootManagerComponents()) {
            Intent intent = new Intent();
            intent.setComponent(component);
            // resolveActivity first skips components absent on this device, so the loop moves on
            // to the next candidate for the same brand.
            if (context.getPackageManager().resolveActivity(intent, 0) != null
                    && startActivity(context, intent)) {
                return true;
            }
        }
        if (noWayToSetting) {
            return false;
        }
        return toApplicationDetailSettings(context);
    }

    /**
     * Candidate auto-start screens for the device brand, lower-cased with the root locale so
     * locale does not change the match; an unknown or missing brand gives an empty list, which
     * sends toBootManagerActivity straight to its fallback.
     */
    private static List<ComponentName> bootManagerComponents() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        List<ComponentName> list = new ArrayList<>();
        switch (brand) {
            case "huawei":
            case "honor":
                list.add(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                list.add(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                break;
            case "xiaomi":
            case "redmi":
                list.add(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                break;
            case "oppo":
            case "realme":
            case "oneplus":
                list.add(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                list.add(new ComponentName("com.oppo.safe",
                        "com.oppo.safe.permission.startup.StartupAppListActivity"));
                break;
            case "vivo":
            case "iqoo":
                list.add(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                list.add(new ComponentName("com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                break;
            case "meizu":
                list.add(new ComponentName("com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity"));
                break;
            case "samsung":
                list.add(new ComponentName("com.samsung.android.lool",
                        "com.samsung.android.sm.ui.battery.BatteryActivity"));
                break;
            default:
                break;
        }
        return list;
    }

    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The current activity is preferred; with only the application context, startActivity adds
        // the new-task flag.
        Context context = App.getCurrentActivity() != null ? App.getCurrentActivity() : App.getInstance();
        startActivity(context, intent);
    }

    // ------------------------------------------------------------------ overlay and battery

    public static boolean canDrawOverlays(Context context) {
        // Before Android 6.0 (M) this permission is granted at install, so there is nothing to
        // ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context != null && Settings.canDrawOverlays(context);
    }

    /**
     * Asks the user to allow drawing over other apps when it is not allowed yet. A forced prompt
     * cannot be dismissed without choosing.
     */
    public static void showOpenDrawOverlays(Activity activity, boolean force) {
        // Returns quietly when already allowed, so it can be called on every start without
        // prompting again.
        if (activity == null || canDrawOverlays(activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog()
                .setTitle("温馨提示")
                .setContent("视频连线通知需要开启“显示在其他应用的上层”权限，是否前往开启？")
                .setCancelable(!force)
                .setBtnOk("去开启", (d, which) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    if (!startActivity(activity, intent)) {
                        toApplicationDetailSettings(activity);
                    }
                });
        // A forced prompt gets no cancel button, matching setCancelable(false) above, so the only
        // way out is the settings button.
        if (!force) {
            dialog.setBtnCancel("取消", null);
        }
        dialog.show(activity);
    }

    public static boolean isIgnoreBatteryOptimizations(Context context) {
        // Battery optimisation exists only from Android 6.0 (M), so older versions count as
        // already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Asks the system to stop battery optimisation for this app; returns whether the screen opened. */
    public static boolean requestIgnoreBatteryOptimizations(Context context) {
        // Already exempt counts as success without opening anything.
        if (isIgnoreBatteryOptimizations(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (startActivity(context, intent)) {
            return true;
        }
        // If the direct request screen cannot start, the general optimisation list opens, where
        // the user has to find the app.
        return startActivity(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    // ------------------------------------------------------------------ permissions

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        PermissionUtils.request(fragment, requestCode, permissions);
    }

    /**
     * Returns true when every permission was granted. Otherwise shows a prompt: when the system
     * may still ask, "retry" runs the task again; when the user chose "don't ask again", it opens
     * the app's settings page.
     */
    public static boolean checkPermissionsResult(Activity activity, String[] permissions, int[] grantResults,
                                                 Runnable retryTask) {
        if (PermissionUtils.isAllGranted(permissions, grantResults)) {
            return true;
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        boolean canAskAgain = false;
        // Walks both arrays in step and stops at the shorter one; a single refused permission that
        // the system would still ask about is enough to offer a retry.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // shouldShowRequestPermissionRationale is false after the user chose "don't ask
            // again", which is how the two prompts are told apart.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                canAskAgain = true;
                break;
            }
        }
        AlertDialog dialog = new AlertDialog().setTitle("温馨提示").setBtnCancel("取消", null);
        // Without a retry task, the settings prompt is shown even when the system could still ask.
        if (canAskAgain && retryTask != null) {
            dialog.setContent("缺少必要的权限，该功能无法使用，是否重新申请？")
                    .setBtnOk("重新申请", (d, which) -> retryTask.run());
        } else {
            dialog.setContent("缺少必要的权限，请在设置-权限管理中开启后再使用该功能。")
                    .setBtnOk("去设置", (d, which) -> toApplicationDetailSettings(activity));
        }
        dialog.show(activity);
        // False is returned at once; the retry or settings choice happens later in the dialog
        // callbacks.
        return false;
    }

    // ------------------------------------------------------------------ screen and status bar

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // An activity reads the width from its window's default display; any other context uses
        // the resources' display metrics.
        if (context instanceof Activity) {
            DisplayMetrics real = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(real);
            return real.widthPixels;
        }
        return metrics.widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension; an id of 0 means it is missing
        // and the 24 dp fallback is used.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dp2px(context, 24);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void translucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared because it would draw its own tinted background over the
        // transparent colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Existing flags are kept and the layout flags added, so the content extends under the
        // status bar without losing other settings.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark mode shows dark status bar icons on a light background. fitsSystemWindows keeps the
     * content below the status bar.
     */
    public static void setStatusBarMode(Activity activity, boolean dark, boolean fitsSystemWindows) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Light-status-bar icons exist only from Android 6.0 (M); on older versions the flags are
        // written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame gets the fitsSystemWindows change;
        // requestApplyInsets has the insets dispatched again so the new setting applies now.
        if (content != null && content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            child.setFitsSystemWindows(fitsSystemWindows);
            child.requestApplyInsets();
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Light colours get dark icons so the clock stays readable.
        boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 186;
        // setStatusBarMode's dark flag means dark icons, so passing light here selects dark icons
        // on a light colour.
        setStatusBarMode(activity, light, true);
    }

    // ------------------------------------------------------------------ notifications

    /** Posts an ongoing notification under the given id that brings the app to the front. */
    public static void showNotification(Context context, int id, String content) {
        if (context instanceof Service) {
            // A service shows it as its foreground notification, which it removes with stopForeground(true).
            showForegroundNotification((Service) context, id, content);
            return;
        }
        // Reusing the same id replaces the notification posted earlier under it rather than adding
        // another.
        NotificationManagerCompat.from(context).notify(id, buildNotification(context, null, content, true));
    }

    /** Posts a one-off notification with a title. */
    public static void showNotification(Context context, String title, String content) {
        // The mask keeps the low 28 bits of the clock, so the cast gives a non-negative int; ids
        // repeat only after 2^28 ms, about 74.6 hours.
        int id = (int) (System.currentTimeMillis() & 0x0FFFFFFF);
        NotificationManagerCompat.from(context).notify(id, buildNotification(context, title, content, false));
    }

    /** Runs the service in the foreground behind an ongoing notification. */
    public static void showForegroundNotification(Service service, int id, String content) {
        // startForeground needs the notification's channel to exist, which buildNotification sets
        // up.
        service.startForeground(id, buildNotification(service, null, content, true));
    }

    private static Notification buildNotification(Context context, String title, String content, boolean ongoing) {
        // Runs before every build, so the channel exists before the first notification is posted
        // on it.
        Notifications.initChannel(context);
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Notifications.CHANNEL_FIRST_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(title) ? appName : title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // FLAG_IMMUTABLE exists from Android 6.0 (M) and is required from Android 12, so it is
            // added from 6.0 on; FLAG_UPDATE_CURRENT refreshes an existing pending intent.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // All notifications use request code 0, so they share one pending intent that opens
            // the launcher activity.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        return builder.build();
    }

    // ------------------------------------------------------------------ network

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The connected network's ConnectivityManager type: 0 mobile, 1 wifi, and so on; -1 when
     * there is no connected network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which both callers treat as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // ------------------------------------------------------------------ files and media

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // The URL-based extension lookup can give nothing for some file names; then the text after
        // the last dot is taken instead.
        if (TextUtils.isEmpty(ext) && path != null && path.lastIndexOf('.') >= 0) {
            ext = path.substring(path.lastIndexOf('.') + 1);
        }
        String type = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /** The video's length in milliseconds, 0 when it cannot be read. */
    public static int getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds, so "83500" gives 83500; a
            // value that does not parse falls into the catch and gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Exception e) {
            Logger.w("read video duration failed", path, e);
            return 0;
        } finally {
            try {
                // Release happens in finally so the retriever is freed on every path, including
                // the failing ones.
                retriever.release();
            } catch (Exception ignored) {
                // released already
            }
        }
    }

    // ------------------------------------------------------------------ logs and reports

    /** Appends a time-stamped line to the app's log file in the storage log folder. */
    public static synchronized void logToFile(Context context, String text) {
        // Always goes to Logger first, so the text is logged even when the file cannot be written.
        Logger.i(text);
        File dir = StorageUtil.getLogDir();
        if (dir == null) {
            return;
        }
        // With no folder and no way to create it, the line is dropped from the file without an
        // error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        FileWriter writer = null;
        try {
            // The true argument opens in append mode, so the file grows across calls; synchronized
            // keeps lines from concurrent calls in this process from interleaving.
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write log file failed", e);
        } finally {
            // Runs even when opening failed, when writer is still null.
            StorageUtil.close(writer);
        }
    }

    public static void logError(Context context, Throwable throwable) {
        logToFile(context, Log.getStackTraceString(throwable));
    }

    /** Device and version lines put in front of every error report. */
    public static String reportPrefix() {
        Context context = App.getInstance();
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + "(" + info.versionCode + ")";
        } catch (Exception ignored) {
            // version stays empty
        }
        return "app: " + version + ", device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", android: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")\n";
    }

    /** The report time, put after every error report. */
    public static String reportSuffix() {
        return "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String reportStr(String message) {
        // Produces the prefix line, the message, then the time line: "app: …, device: …, android:
        // …\n<message>\ntime: …".
        return reportPrefix() + message + "\n" + reportSuffix();
    }

    /** Sends an error text to the error statistics and keeps it in the local log file. */
    public static void reportError(Context context, String error) {
        // Written locally first, so a failure in the analytics call does not lose the text.
        logToFile(context, error);
        MobclickAgent.reportError(context, error);
    }

    public static void reportError(Context context, Throwable throwable) {
        // Both wrappers add the device prefix and the time before reporting; the plain-string
        // overload sends its text unchanged.
        reportError(context, reportStr(Log.getStackTraceString(throwable)));
    }

    public static void reportMessage(Context context, String message) {
        reportError(context, reportStr(message));
    }

    // ------------------------------------------------------------------ checks

    public static boolean equalsString(String a, String b) {
        // Null-aware: two nulls are equal, and a null never equals a string.
        return TextUtils.equals(a, b);
    }

    public static boolean isEmail(String text) {
        // Surrounding spaces are ignored for the email and phone checks; isLetterOrDigit does not
        // trim, so a space makes it fail.
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isLetterOrDigit(String text) {
        return text != null && LETTER_OR_DIGIT.matcher(text).matches();
    }

    /** Checks a mainland ID number: 15 digits, or 17 digits plus the ISO 7064 check character. */
    public static boolean isIdCard(String idNo) {
        if (idNo == null) {
            return false;
        }
        String id = idNo.trim();
        // A 15-digit number passes on its shape alone; it has no check character to verify.
        if (ID_CARD_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_CARD_18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted sum of the first 17 characters; the pattern allows X only at the last
            // position, so every character here is a digit.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a sum of 145 gives 145 % 11 = 2, which indexes 'X', so the last character must
        // be X or x; the weights add up to 100, so the sum is at most 900.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
    }
}
