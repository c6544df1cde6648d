/*
 * Handles a tap on a push notification delivered as a system notice. It relaunches the app through
 * its launcher intent and closes itself. One second later it opens the page named by the
 * notification's redirect URL, or the interviewee list.
 */
package com.telrevex.pro.notification;

import android.content.Intent;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.telrevex.pro.notification.bean.AppNotifyDTO;
import com.telrevex.pro.notification.bean.AppNotifyFactory;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.zenvatro.log.Logger;
import com.zenvatro.util.ViewUtils;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PushAndroidPopupActivity extends AndroidPopupActivity {


    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extMap) {
        Logger.i("onSysNoticeOpened, title: ", title, ", content: ", content, ", extMap: ", extMap);

        AppNotifyDTO appNotifyDTO = AppNotifyFactory.createFromMessage(content);
        String url = appNotifyDTO == null ? null : appNotifyDTO.getRedirectUrl();
        Logger.i("message:", content);
        // The app is brought up first; the one-second timer then starts the target screen after
        // it.
        Intent LaunchIntent = this.getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(LaunchIntent);
        finish();
        Logger.i("message: url", url);
        Observable.timer(1, TimeUnit.SECONDS).subscribe(aLong -> {
            if (checkUrlRoute(url)) {
                return;
            }
            ViewUtils.startActivity(this, IntervieweeListActivity.class);
        });
    }

    /**
     * Returns false only for a null or empty URL, leaving the caller to open the interviewee list.
     * Any other URL counts as handled, either by the router or by opening that list here when
     * routing fails.
     */
    private boolean checkUrlRoute(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        if (NotifyRouterClient.getInstance().route(this, url)) {
            return true;
        }
        ViewUtils.startActivity(this, IntervieweeListActivity.class);
        return true;
    }
}
