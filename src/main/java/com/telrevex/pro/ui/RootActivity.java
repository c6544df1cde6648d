/*
 * Acts as the app's routing entry point: a mode integer carried in Intent.EXTRA_INDEX decides
 * which screen opens next. The static helpers build intents with FLAG_ACTIVITY_CLEAR_TOP so that
 * activities above an existing RootActivity are cleared. Both onCreate and onNewIntent route
 * through the same switch. The main and apply modes open MainActivity, login opens the login
 * screen, logout clears the session and finishes, and any other value shows the welcome screen.
 * The background service is started for the main mode and stopped for the logout and login modes.
 */
package com.telrevex.pro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.telrevex.pro.App;
import com.telrevex.pro.ui.cases.upload.FlutterBackgroundService;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.login.WelcomeActivity;
import com.telrevex.pro.ui.main.MainActivity;

import core.app.router.PageRouter;
import core.app.ui.base.module.account.SessionHelper;
import com.lib.util.ActivityNavigator;

import common.utils.ActivityUtils;

public class RootActivity extends Activity {

    /**
     * Carried in Intent.EXTRA_INDEX. A missing extra or an unknown value routes to the welcome
     * screen, because MODE_WELCOME is the default that getIntExtra falls back to.
     */
    public static final int MODE_WELCOME = 0;
    public static final int MODE_MAIN = 1;
    public static final int MODE_LOGOUT = 2;
    public static final int MODE_LOGIN = 3;
    public static final int MODE_APPLY = 4;


    public static final String EXTRA_AUTOMATIC_LOGIN = "isAutomaticLogin";

    /**
     * Set to MODE_LOGOUT in onCreate and immediately overwritten by onNewIntent; nothing else
     * reads it.
     */
    private int mode;

    /**
     * 创建意图
     */
    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra(Intent.EXTRA_INDEX, mode);
        // Activities above an existing RootActivity in the task are cleared before it receives
        // this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 创建意图 with 登录
     */
    public static Intent createIntentWithLogin(Context context, int mode, boolean isAutomaticLogin) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra(Intent.EXTRA_INDEX, mode);
        intent.putExtra(EXTRA_AUTOMATIC_LOGIN, isAutomaticLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 启动
     */
    public static void start(Context context, int mode) {
        // A null context is ignored silently and no activity is started.
        if (context == null) {
            return;
        }
        context.startActivity(createIntent(context, mode));
    }

    /**
     * 启动 with 登录
     */
    public static void startWithLogin(Context context, int mode, boolean isAutomaticLogin) {
        if (context == null) {
            return;
        }
        context.startActivity(createIntentWithLogin(context, mode, isAutomaticLogin));
    }

  /**
   * 启动后台服务
   */
  public void startBackgroundService() {
    // Started when entering the main mode and stopped on logout or login. Apply mode leaves the
    // service in whatever state it already has.
    startService(new Intent(this, FlutterBackgroundService.class));
  }

  /**
   * 停止后台服务
   */
  public void stopBackgroundService() {
    stopService(new Intent(this, FlutterBackgroundService.class));
  }

    /**
     * 创建
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // ActivityUtils.prepare runs before super.onCreate, and that order is kept.
        ActivityUtils.prepare(this);
        super.onCreate(savedInstanceState);
        // In this case, App.setLaunched(true) and all routing are skipped; the instance closes at
        // once.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created
            finish();
            return;
        } else {
            App.setLaunched(true); // 刚启动时
        }
        // 准备Activity
        mode = MODE_LOGOUT;
        // The first launch uses the same routing path as later intents.
        onNewIntent(getIntent());
    }

    /**
     * 接收新的意图
     */
    @Override
    public void onNewIntent(Intent intent) {
        mode = intent.getIntExtra(Intent.EXTRA_INDEX, MODE_WELCOME);
        switch (mode) {
            case MODE_MAIN: {
                // The auto-login flag defaults to false and is passed on to MainActivity
                // unchanged.
                boolean isAutoLogin = intent.getBooleanExtra(EXTRA_AUTOMATIC_LOGIN, false);
                // 启动后台服务
                startBackgroundService();
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra(EXTRA_AUTOMATIC_LOGIN, isAutoLogin);
                startActivity(mainIntent);
                break;
            }
            case MODE_LOGOUT: {
                // Logout clears the session and the router stack, stops the service, resets the
                // launched flag, and finishes without opening another screen.
                SessionHelper.clear();
                PageRouter.reset();
                // 登出时停止后台服务
                stopBackgroundService();
                App.setLaunched(false);
                finish();
                break;
            }
            case MODE_LOGIN: {
                // 登出时停止后台服务
                stopBackgroundService();
                // putExtras copies every extra from the incoming intent, including the mode and
                // the auto-login flag, into the login screen's intent.
                startActivity(new Intent(this, LoginRegisterActivity.class).putExtras(intent));
                break;
            }
            case MODE_APPLY : {
                // 进入主界面
                Intent applyIntent = new Intent(this, MainActivity.class);
                // MainActivity receives "apply"=true; the background service is not started on
                // this path.
                applyIntent.putExtra("apply", true);
                startActivity(applyIntent);
                break;
            }
            default:
                // Covers MODE_WELCOME, a missing extra, and any mode value not listed above.
                ActivityNavigator.start(this, WelcomeActivity.class);
                break;
        }
    }
}
