/*
 * Static entry points that turn a route name and optional parameters into a Flutter page: a
 * started screen, a screen whose result comes back to an activity or fragment, or an embedded
 * fragment. Every path passes the parameters through copy first, so later changes to the caller's
 * map do not reach the map handed to FlutterBoost. reset works on the shared engine kept under
 * App.ENG_INED and not on any single page.
 */
package core.app.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.telrevex.flutter.FlutterBoost;
import com.telrevex.pro.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens Flutter routes: each page is a MyFlutterMainActivity started with the extras
 * "routeName", "arguments" (a HashMap) and, for a result, "ForResult".
 */
public final class PageRouter {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private PageRouter() {
    }

    public static void open(Context context, String routeName) {
        // A null map reaches copy, which passes null on, so FlutterBoost gets null rather than an
        // empty map.
        open(context, routeName, null);
    }

    public static void open(Context context, String routeName, Map<String, Object> params) {
        FlutterBoost.startActivity(context, routeName, copy(params));
    }

    /** The page's result comes back to activity.onActivityResult with requestCode. */
    public static void openForResult(Activity activity, String routeName, Map<String, Object> params, int requestCode) {
        activity.startActivityForResult(forResult(activity, routeName, params), requestCode);
    }

    /** The page's result comes back to fragment.onActivityResult with requestCode. */
    public static void openForResult(Fragment fragment, String routeName, Map<String, Object> params, int requestCode) {
        // requireContext throws when the fragment is not attached, so call this only while the
        // fragment is added.
        fragment.startActivityForResult(forResult(fragment.requireContext(), routeName, params), requestCode);
    }

    /** A Flutter page embedded as a fragment, on an engine of its own that goes with the fragment. */
    public static Fragment createFragment(Context context, String routeName, Map<String, Object> params) {
        return FlutterBoost.fragment(context, routeName, copy(params));
    }

    /**
     * Drops the shared Flutter engine (on logout), so the Flutter pages still open close themselves
     * and the next page starts on a fresh engine without the old user's state.
     */
    public static void reset() {
        FlutterBoost.getInstance().remove(App.ENG_INED);
    }

    private static Intent forResult(Context context, String routeName, Map<String, Object> params) {
        // Both openForResult overloads build their intent here; the ForResult extra is the only
        // difference from the launch that open makes.
        Intent intent = FlutterBoost.build(context, routeName, copy(params));
        intent.putExtra("ForResult", true);
        return intent;
    }

    /** FlutterBoost puts the arguments into the intent as Serializable, so any map is copied into a HashMap. */
    private static Map<String, Object> copy(Map<String, Object> params) {
        // A shallow copy: keys and values are shared with the caller's map, so the values
        // themselves must be Serializable to fit into the intent.
        return params == null ? null : new HashMap<>(params);
    }
}
