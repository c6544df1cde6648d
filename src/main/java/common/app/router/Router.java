package common.app.router;

import android.content.Context;

import androidx.fragment.app.Fragment;

import core.app.router.PageRouter;

import java.util.Map;

/**
 * The router under its older name: every call opens the Flutter route through PageRouter.
 */
public final class Router {
    private Router() {
    }

    public static void open(Context context, String routeName) {
        PageRouter.open(context, routeName);
    }

    public static void open(Context context, String routeName, Map<String, Object> params) {
        PageRouter.open(context, routeName, params);
    }

    public static void openWithParams(Context context, String routeName, Map<String, Object> params) {
        PageRouter.open(context, routeName, params);
    }

    public static void openForResult(Fragment fragment, String routeName, int requestCode) {
        PageRouter.openForResult(fragment, routeName, null, requestCode);
    }

    public static void openForResult(Fragment fragment, String routeName, Map<String, Object> params, int requestCode) {
        PageRouter.openForResult(fragment, routeName, params, requestCode);
    }
}
