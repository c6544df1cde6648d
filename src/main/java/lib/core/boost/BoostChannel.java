/*
 * A MethodChannel on one engine's Dart executor that acts as both sender and handler. attach binds
 * an activity and starts answering Dart calls, and detach stops this. Outgoing calls push routes
 * and forward activity and permission results. Incoming calls update routeName or finish the
 * attached activity.
 */
package lib.core.boost;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The navigator channel of a boost page: pushes the page's route to Dart, keeps the name of the
 * page Dart shows, closes the page (with a result) when Dart asks, and passes activity and
 * permission results on to Dart.
 */
public class BoostChannel extends MethodChannel implements MethodChannel.MethodCallHandler {
    public static final String NAME = "com.telrevex.navigator";

    /** The route Dart shows now (from "getCurrentPageName"), else the one pushed last. */
    public String routeName;
    /**
     * Set by attach and cleared by detach; while it is null, Dart's close requests are still
     * answered but nothing is finished.
     */
    private Activity activity;

    public BoostChannel(BinaryMessenger messenger) {
        super(messenger, NAME);
    }

    public void attach(Activity activity) {
        this.activity = activity;
        setMethodCallHandler(this);
    }

    public void detach() {
        setMethodCallHandler(null);
        activity = null;
    }

    /** Asks Dart to show route; a map argument is sent along with the route keys. */
    @SuppressWarnings("unchecked")
    public void pushRoute(String route, boolean forResult, Serializable arguments) {
        routeName = route;
        // A map argument is copied, so the extra keys do not land in the caller's map; any other
        // argument is dropped.
        Map<String, Object> param = arguments instanceof Map ? new HashMap<>((Map<String, Object>) arguments) : new HashMap<>();
        param.put("_#_route_#_", route);
        param.put("_#_result_#_", forResult);
        // Sent without a result callback, so Dart's reply is not awaited.
        invokeMethod("startRoute", param);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "getCurrentPageName":
                routeName = call.argument("currentPageName");
                result.success(null);
                break;
            case "forResult":
                if (activity != null) {
                    Intent data = new Intent();
                    if (call.arguments instanceof Map) {
                        // Copied into a HashMap, which is Serializable and so fits an Intent
                        // extra.
                        data.putExtra("result", new HashMap<>((Map<?, ?>) call.arguments));
                    }
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
                // Answered whether or not an activity is attached, so the Dart call always
                // completes.
                result.success(null);
                break;
            case "pop":
                if (activity != null) {
                    activity.finish();
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Map<String, Object> param = new HashMap<>();
        param.put("requestCode", requestCode);
        param.put("resultCode", resultCode);
        // Only the codes go to Dart; the returned Intent is not sent.
        invokeMethod("onActivityResult", param);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Object> param = new HashMap<>();
        param.put("requestCode", requestCode);
        Map<String, Boolean> granted = new HashMap<>();
        // The loop is bounded by the shorter array; 0 is PackageManager.PERMISSION_GRANTED, so
        // each permission maps to whether it was granted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            granted.put(permissions[i], grantResults[i] == 0);
        }
        param.put("permissions", granted);
        invokeMethod("onRequestPermissionsResult", param);
    }
}
