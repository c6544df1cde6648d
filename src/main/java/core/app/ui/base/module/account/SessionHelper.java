/*
 * Clears in-memory session state in two steps: first the AllDataManager cache, then every overlay
 * notification, the latter only when the App instance exists.
 */
package core.app.ui.base.module.account;

import android.content.Context;

import com.telrevex.pro.App;
import com.telrevex.pro.notification.OverlayNotifyManager;

import app.core.ui.base.data.dict.manager.AllDataManager;

/**
 * 退出程序（RootActivity 的 LOGOUT 模式）时清理本次会话留在内存里的东西：
 * 字典缓存、悬浮的连线提示。登录信息保留，下次启动可自动登录。
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    public static void clear() {
        AllDataManager.getInstance().clear();
        Context context = App.getInstance();
        // Without an application instance there is no context to reach OverlayNotifyManager, so
        // only the cache is cleared.
        if (context != null) {
            OverlayNotifyManager.getInstance(context).cancelAll();
        }
    }
}
