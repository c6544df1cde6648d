package com.telrevex.pro.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.telrevex.flutter.FlutterBoost;
import com.telrevex.pro.App;
import com.telrevex.pro.notification.bean.AppNotifyDTO;
import com.telrevex.pro.ui.interview.InterviewCompat;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.zenvatro.log.Logger;

import jacky.utils.AppUtils;
import jacky.utils.JsonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NotifyRouterClient {

    interface Router {
        void route(Context context, @NonNull Map<String, Object> params);
    }

    private static NotifyRouterClient INSTANCE;

    public static NotifyRouterClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotifyRouterClient();
        }
        return INSTANCE;
    }

    private final Map<String, Router> routerMap = new HashMap<>();

    private NotifyRouterClient() {
        routerMap.put("interviewee", (context, params) -> {
            context = getContext(context);
            Intent intent = new Intent(context, IntervieweeListActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // getContext returns the Application in that form when no usable activity exists.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }
            context.startActivity(intent);
        });
        routerMap.put("viewNotaryFileOrder", (context, params) -> {
            // A dataSources value of "2" opens the v20 detail page. Any other value, including a
            // missing one read as "", opens acceptdetail, and both branches pass the same
            // notaryFileId arguments.
            if (AppUtils.equalsString(JsonUtils.getString(params, "dataSources", ""), "2")) {
                Map<String, Object> kv = new HashMap<>();
                kv.put("notaryFileId", JsonUtils.getString(params, "notaryFileId", ""));
                kv.put("isShowMenu", false);
                FlutterBoost
                        .startActivity(
                                getContext(context),
                                "v20/NotaryFileDetailMainPage",
                                kv
                        );
            } else {
                Map<String, Object> kv = new HashMap<>();
                kv.put("notaryFileId", JsonUtils.getString(params, "notaryFileId", ""));
                kv.put("isShowMenu", false);
                FlutterBoost
                        .startActivity(
                                getContext(context),
                                "acceptdetail",
                                kv
                        );
            }
        });
        routerMap.put("interview/order", (context, params) -> {
            // 推送跳转
            InterviewCompat.openOrderDetail(getContext(context),
                    JsonUtils.getString(params,
                    "bizOrderNo")
            );
        });
        routerMap.put("examine/order", (context, params) -> {
            Map<String, Object> kv = new HashMap<>();
            kv.put("orderNo", JsonUtils.getString(params, "orderNo"));
            kv.put("isExamineVideo", true);
            FlutterBoost.startActivity(getContext(context), "order_detail", kv);
        });
        routerMap.put("app://page/", (context, params) -> {
            // 推送跳转
            FlutterBoost
                    .startActivity(
                            getContext(context),
                            "app://page/",
                            params
                    );
        });
    }

    /**
     * 获取可用的Context：优先当前Activity，其次传入的Context，最后Application
     */
    public Context getContext(Context context) {
        Activity currentActivity = App.getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            context = currentActivity;
        } else {
            // Reached only when there is no live current activity. A null context, or an activity
            // that is finishing, is replaced by the Application; any other context is kept as
            // given.
            if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
                context = App.getInstance();
            }
        }
        return context;
    }

    /**
     * Returns true only when a redirect URL was routed. The message-center branch starts a page
     * with the caller's context as given, not through getContext, and returns false.
     */
    public boolean route(Context context, AppNotifyDTO appNotifyDTO) {
        String url = appNotifyDTO.getRedirectUrl();
        if (url == null || url.isEmpty()) {
            Map<String, Object> p = new HashMap<>();
            p.put("msgTitle", appNotifyDTO.getTitle());
            p.put("msgContent", appNotifyDTO.getMessage());
            FlutterBoost.startActivity(context, "msgCenterDetailPage", p);
        } else {
            return route(context, url);
        }
        return false;
    }

    public boolean route(Context context, String url) {
        if (url == null || url.isEmpty()) return false;
        try {
            if (!url.startsWith("app://page/")) return false;
            Uri uri = Uri.parse(url);
            String path = uri.getEncodedPath();
            if (path.isEmpty()) return false;
            // getQueryParameterNames keeps the URL's order, and the LinkedHashMap preserves it.
            // Each value is the decoded first occurrence of its name.
            Set<String> keys = uri.getQueryParameterNames();
            Map<String, Object> params;
            // Even with no query, the map must be mutable, because the fallback branch adds the
            // URL to it.
            if (keys.isEmpty()) {
                params = new HashMap<>();
            } else {
                params = new LinkedHashMap<>();
                for (String key : keys) {
                    Logger.d("JPushReceiver2 message: q==" + key + " uri.getQueryParameter(q)== " + uri.getQueryParameter(key));
                    params.put(key, uri.getQueryParameter(key));
                }
            }
            Router router = routerMap.get(path.substring(1));
            if (router != null) {
                router.route(context, params);
                return true;
            } else {
                Router appPageRouter = routerMap.get("app://page/");
                params.put("app://page/", url);
                if (appPageRouter != null) {
                    appPageRouter.route(context, params);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Also returned after any exception thrown while parsing or routing, which is ignored.
        return false;
    }
}
