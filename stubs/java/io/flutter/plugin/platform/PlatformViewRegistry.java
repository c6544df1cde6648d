// Stand-in for Flutter's PlatformViewRegistry and the engine's platform-views channel: keeps view factories by view type, and the views that Dart creates (their native view is built at once and, on an activity, put in its window, as Flutter embeds it) ("create" {id, viewType, params}) and disposes ("dispose" {id}) on "flutter/platform_views".
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    public static final String CHANNEL = "flutter/platform_views";

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    /** Returns false when a factory is already registered for viewTypeId, as Flutter does. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformView getView(int viewId) {
        return views.get(viewId);
    }

    /** Answers a call on the platform-views channel; views are built with context. */
    public void onPlatformViewsCall(Context context, MethodCall call, MethodChannel.Result result) {
        Integer id = call.argument("id");
        if ("create".equals(call.method)) {
            String viewType = call.argument("viewType");
            PlatformViewFactory factory = factories.get(viewType);
            if (factory == null) {
                result.error("error", "Trying to create a platform view of unregistered type: " + viewType, null);
            } else if (id == null || views.containsKey(id)) {
                result.error("error", "Trying to create an already created platform view, view id: " + id, null);
            } else {
                PlatformView view = factory.create(context, id, call.argument("params"));
                View nativeView = view.getView();
                ViewGroup content = context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
                if (nativeView != null && nativeView.getParent() == null && content != null) {
                    content.addView(nativeView);
                }
                views.put(id, view);
                result.success(id);
            }
        } else if ("dispose".equals(call.method)) {
            PlatformView view = id == null ? null : views.remove(id);
            if (view == null) {
                result.error("error", "Trying to dispose a platform view with unknown id: " + id, null);
            } else {
                detach(view);
                view.dispose();
                result.success(null);
            }
        } else {
            result.notImplemented();
        }
    }

    private static void detach(PlatformView view) {
        View nativeView = view.getView();
        if (nativeView != null && nativeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
        }
    }

    /** Disposes every view; called when the engine is destroyed. */
    public void disposeAll() {
        for (PlatformView view : views.values()) {
            detach(view);
            view.dispose();
        }
        views.clear();
    }
}
