// Stand-in for Tencent Huiyan NFC SDK: tells its NFC screen when the user presses Home or Recents (system dialogs closed with reason homekey / recentapps).
package com.tencent.cloud.huiyansdknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class HomeKeyWatcher {

    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    /** Sets the listener; {@link #startWatching()} starts the watching. */
    public void startWatching(HomeKeyListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void startWatching() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String reason = intent.getStringExtra("reason");
                HomeKeyListener l = listener;
                if (l == null || reason == null) {
                    return;
                }
                if ("homekey".equals(reason)) {
                    l.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    l.onRecentPressed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatching() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignore) {
                // not registered any more
            }
            receiver = null;
        }
    }
}
