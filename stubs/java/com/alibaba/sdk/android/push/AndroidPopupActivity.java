// Stand-in for Alibaba Cloud Push: an activity opened by a tapped vendor notification; it hands the notification in its intent to onSysNoticeOpened, or closes when there is none.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean[] opened = {false};
        new PopupNotifyClick((title, summary, extMap) -> {
            opened[0] = true;
            onSysNoticeOpened(title, summary, extMap);
        }).onCreate(this, getIntent());
        if (!opened[0]) {
            finish();
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
