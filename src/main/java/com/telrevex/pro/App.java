/*
 * Holds the app-wide state in static fields (the running instance, the case permission flags, the
 * logout flag, the crash flag and the feature switches) and sets up the process in onCreate. Push,
 * location and keep-alive setup runs only once the stored privacy flag is set; otherwise
 * initAppSdk must be called later. User queries and login checks all read the user held by
 * UserManager. logout clears the stored login and then opens the login screen from the top running
 * activity, or from the application when no activity is running.
 */
package com.telrevex.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import app.common.db.Database;

import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.flutter.FlutterBoost;
import com.telrevex.pro.notification.Notifications;
import com.telrevex.pro.ui.ErrorActivity;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.main.MainActivity;

import jacky.utils.KeepAliveJobService;

import java.util.List;

/**
 * 应用入口：保存全局状态（当前用户、当前界面、运行标记），并在启动时完成初始化。
 */
public class App extends Application {

    /**
     * 缓存的 Flutter 引擎 id
     */
    public static final String ENG_INED = "main_engine";

    /**
     * 当前案件的权限状态，由案件界面设置
     */
    public static boolean noAuthority;
    public static boolean readOnly;
    public static boolean notJoined;
    public static boolean isLimited;
    public static boolean hideMultiSign;
    public static boolean isOrgManager;

    /**
     * 用户主动退出登录的请求已发出（设置页）：其应答处理前，别的请求因该会话已结束而登录失效，也按主动退出处理
     */
    public static boolean loggingOut;

    /**
     * 功能开关：流程控制、现场人员、补充材料、首页模式、仅使用应用 UA
     */
    private static boolean flowControl = true;
    private static boolean presenceEnabled = true;
    private static boolean materialEnabled = true;
    private static boolean homeMode;
    private static boolean appUserAgentOnly;

    /**
     * Null until onCreate runs, so every static helper that needs a Context checks it first and
     * returns false, null or nothing.
     */
    private static App instance;
    private static boolean launched;
    /**
     * Starts true; only setIsLive changes it.
     */
    private static boolean live = true;

    /**
     * 推送点击后待打开的会议通知，由主界面取走
     */
    public PushNotice pendingNotice;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of startup, so code reached from the calls below can already use
        // getInstance().
        instance = this;
        // The lifecycle callbacks fill the activity list that getCurrentActivity walks, so they
        // must be registered before any activity starts.
        registerActivityLifecycleCallbacks(ActivityListManager.getInstance());
        ErrorActivity.start(this);
        Notifications.initChannel(this);
        FlutterBoost.getInstance().init(this);
        // Until the stored flag is set, the SDKs in initAppSdk are not started at process start.
        if (isPrivacyAgreed()) {
            initAppSdk();
        }
    }

    public void initAppSdk() {
        LocationService.initialize(this);
        MainActivity.setTencentLicence(this);
        KeepAliveJobService.useKeepAliveJobService(this);
        // Registers the device with the push service; on success that callback binds the logged-in
        // user as the push account.
        AppPusher.initCloudChannel(this);
    }

    private boolean isPrivacyAgreed() {
        // A missing key reads as 0, so a fresh install counts as not agreed.
        return getSharedPreferences("file_common", MODE_PRIVATE).getInt("showPrivateNotification", 0) >= 1;
    }

    public static AppConfig getSettings() {
        return AppConfig.getInstance();
    }

    public static void setLaunched(boolean isLaunched) {
        launched = isLaunched;
    }

    /**
     * 崩溃后（ErrorActivity）为 false，旧界面据此关闭自己
     */
    public static boolean isBaseLive() {
        return live;
    }

    public static void setIsLive(boolean isLive) {
        live = isLive;
    }

    /**
     * 最上层仍在运行的界面
     */
    public static Activity getCurrentActivity() {
        List<Activity> list = ActivityListManager.getInstance().getActivityList();
        // Walks from the last entry back and skips activities that are finishing. For example,
        // with [Main, Case] where Case is finishing, it returns Main; it returns null when every
        // entry is finishing or the list is empty.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                return list.get(i);
            }
        }
        return null;
    }

    public static boolean isPad() {
        // Compares a resource integer that can differ per device configuration; it is always false
        // before onCreate.
        return instance != null && instance.getResources().getInteger(R.integer.orientation) == 2;
    }

    public static boolean isLandscape() {
        return instance != null
                && instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 本地数据库（证据、分片上传记录等）
     */
    public static Database getDb() {
        // Returns null before onCreate, so callers must handle a missing database.
        return instance == null ? null : Database.getInstance(instance);
    }

    // ---------------------------------------------------------------- 用户

    /**
     * 当前登录用户（Application 继承的 Context.getUser() 占用了 getUser 这个名字）
     */
    public static UserBean getCurrentUser() {
        return UserManager.getInstance().getUser();
    }

    public static UserManager getUserStore() {
        return UserManager.getInstance();
    }

    public void saveUser(UserBean user) {
        UserManager.getInstance().saveUser(user);
    }

    /**
     * 管理员（userType 3）
     */
    public static boolean isAdmin() {
        UserBean user = getCurrentUser();
        // False when nobody is logged in.
        return user != null && user.userType == 3;
    }

    /**
     * 公证员账号：有公证员 id 或 NOTARY 角色
     */
    public static boolean isNotary() {
        UserBean user = getCurrentUser();
        // Either condition is enough: a non-empty notaryId, or a role list that contains NOTARY.
        return user != null && (!TextUtils.isEmpty(user.notaryId)
                || (user.roleCodes != null && user.roleCodes.contains("NOTARY")));
    }

    public static boolean isFlowControl() {
        return flowControl;
    }

    public static boolean isPresenceEnabled() {
        return presenceEnabled;
    }

    public static boolean isMaterialEnabled() {
        return materialEnabled;
    }

    public static boolean isHomeMode() {
        return homeMode;
    }

    public static boolean useAppUserAgentOnly() {
        return appUserAgentOnly;
    }

    /**
     * 加密证据信息用的密钥：当前登录的令牌，服务器据此解密
     */
    public static String getEncryptKey() {
        UserBean user = getCurrentUser();
        // Returns an empty string, not null, when nobody is logged in.
        return user == null ? "" : user.token;
    }

    public static boolean isLoggedIn() {
        UserBean user = getCurrentUser();
        // A stored user with an empty token does not count as logged in.
        return user != null && !TextUtils.isEmpty(user.token);
    }

    /**
     * 清除登录信息：1 清除当前用户和自动登录，2 同时清除保存的密码
     */
    public static void clearUserInfo(int level) {
        // The user is always cleared, even before onCreate; the preference changes below need the
        // instance and are skipped without it.
        UserManager.getInstance().saveUser(null);
        if (instance == null) {
            return;
        }
        SharedPreferences.Editor editor = instance.getSharedPreferences("file_user", MODE_PRIVATE).edit()
                .putBoolean("isAutomaticLogin", false);
        // Any level turns off automatic login. Level 1 keeps the saved password; level 2 or higher
        // removes it as well.
        if (level >= 2) {
            editor.remove("loginPassword");
        }
        editor.apply();
    }

    /**
     * 退出登录并回到登录页，message 在登录页提示；用户主动退出时（{@link #loggingOut}）不提示，并清除保存的密码
     */
    public static void logout(String message, int level) {
        // The flag is consumed here, so only the first logout after a user-initiated one is
        // silenced. That logout shows no message and removes the password (level 2).
        if (loggingOut) {
            loggingOut = false;
            message = null;
            level = 2;
        }
        clearUserInfo(level);
        // Falls back to the application context when no activity is running.
        Context context = getCurrentActivity() != null ? getCurrentActivity() : instance;
        if (context == null) {
            return;
        }
        Intent intent = RootActivity.createIntent(context, RootActivity.MODE_LOGIN);
        intent.putExtra("logoutMessage", message);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
