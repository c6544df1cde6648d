/*
 * Shows the device wallpaper above the lock screen with the screen turned on and kept on, and
 * closes itself after five seconds. A notification click is passed to the push SDK's
 * PopupNotifyClick, whose listener parses the summary as PushNotice JSON. A code 3 notice pushed
 * within 100000 ms opens ChatMeetingActivity for a logged-in user. For a logged-out user it opens
 * RootActivity instead and stores the notice in App.pendingNotice. An older notice only shows a
 * timeout toast, and the activity finishes after any opened notice.
 */
package com.telrevex.pro.ui.order;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zenvatro.log.Logger;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.ui.RootActivity;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import common.util.ToastUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LockScreenActivity extends Activity {

    private PopupNotifyClick popupNotifyClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮并显示在锁屏之上
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // 设置为当前的壁纸
        final Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
        View view = new View(this);
        view.setBackground(wallpaperDrawable);
        setContentView(view);

        // The timer closes the screen after five seconds whether or not a notice was opened.
        Observable.timer(5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        finish();
                    }
                });

        popupNotifyClick = new PopupNotifyClick(new PopupNotifyClickListener() {
            @Override
            public void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
                //推送详情,跳转到接谈界面
                Logger.log("message:", summary);
                PushNotice mBean = new Gson().fromJson(summary, PushNotice.class);
                // Only code 3 notices are handled; other codes go straight to finish.
                if (mBean.code == 3) {
                    // 时间阈值
                    long diff = Math.abs(System.currentTimeMillis() - mBean.pushTime);
                    if (diff <= 100000L) {
                        if (!App.isLoggedIn()) {
                            RootActivity.start(LockScreenActivity.this, 0);
                            // Stores the notice on App rather than opening the meeting, since
                            // there is no logged-in user yet.
                            App.getInstance().pendingNotice = mBean;
                        } else {
                            ChatMeetingActivity.start(LockScreenActivity.this,
                                    mBean.appointmentInterviewId,
                                    mBean.meetingType,
                                    mBean.getPath(),
                                    mBean.paperTitle,
                                    mBean.orderNo,
                                    mBean.productNo,
                                    mBean.olOrderId);
                        }
                    } else {
                        ToastUtils.show("接谈请求已超时...");
                    }
                }

                finish();
            }
        });
        // The launching intent goes to the SDK here, and later ones arrive through onNewIntent.
        popupNotifyClick.onCreate(this, getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        popupNotifyClick.onNewIntent(intent);
    }
}
