/*
 * Shows three switches whose state lives in private preference files: two in file_common and
 * auto-login in file_user. Each switch is first set from the stored value and only then given a
 * listener, so opening the screen writes nothing. Every later toggle saves the new value with
 * apply. The first two switches also act at once, by broadcasting the new upload setting or by
 * starting or cancelling the keep-alive job.
 */
package com.telrevex.pro.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.telrevex.pro.R;

import core.app.ui.base.BaseActivity;
import jacky.utils.KeepAliveJobService;

/**
 * 功能设置：移动网络下是否上传证据、推送连接保活、自动登录。
 * 设置保存在偏好文件中，由上传服务、保活任务和登录页读取。
 */
public class SettingsActivity extends BaseActivity {

    private static final String FILE_COMMON = "file_common";
    private static final String FILE_USER = "file_user";
    /** 1 = 仅在 WiFi 下上传证据 */
    private static final String KEY_USE_MOBILE_NETWORK = "use_mobile_network";
    /** "false" = 关闭推送保活 */
    private static final String KEY_KEEP_PUSH = "nativeKeepPushConnect";
    private static final String KEY_AUTO_LOGIN = "isAutomaticLogin";
    /** 上传服务监听的广播（携带 use_mobile_network，使设置立即生效） */
    private static final String ACTION_UPLOAD_SETTINGS = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        SharedPreferences common = getSharedPreferences(FILE_COMMON, Context.MODE_PRIVATE);
        SharedPreferences user = getSharedPreferences(FILE_USER, Context.MODE_PRIVATE);

        CompoundButton wifiOnly = findViewById(R.id.sw_wifi_upload);
        // Checked only when the stored int is exactly 1; a missing key reads as 0, so the switch
        // starts off.
        wifiOnly.setChecked(common.getInt(KEY_USE_MOBILE_NETWORK, 0) == 1);
        wifiOnly.setOnCheckedChangeListener((button, checked) -> {
            common.edit().putInt(KEY_USE_MOBILE_NETWORK, checked ? 1 : 0).apply();
            // The broadcast is limited to this app's package and carries the same 1 or 0 just
            // saved, so a receiver need not reread the preferences.
            sendBroadcast(new Intent(ACTION_UPLOAD_SETTINGS)
                    .setPackage(getPackageName())
                    .putExtra(KEY_USE_MOBILE_NETWORK, checked ? 1 : 0));
        });

        CompoundButton keepPush = findViewById(R.id.sw_keep_push);
        // A missing key reads as "true", so only a stored "false" turns the switch off.
        keepPush.setChecked(!"false".equals(common.getString(KEY_KEEP_PUSH, "true")));
        keepPush.setOnCheckedChangeListener((button, checked) -> {
            common.edit().putString(KEY_KEEP_PUSH, checked ? "true" : "false").apply();
            if (checked) {
                KeepAliveJobService.keepAliveJobService(getApplicationContext(), false);
            } else {
                KeepAliveJobService.cancelKeepAliveJobService(getApplicationContext());
            }
        });

        CompoundButton autoLogin = findViewById(R.id.sw_auto_login);
        autoLogin.setChecked(user.getBoolean(KEY_AUTO_LOGIN, false));
        autoLogin.setOnCheckedChangeListener((button, checked) ->
                user.edit().putBoolean(KEY_AUTO_LOGIN, checked).apply());
    }
}
