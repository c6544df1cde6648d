/*
 * Finds which of a set of permissions are still missing, then either goes on at once or starts a
 * system request whose answer the host must hand back. The instance flow keeps one pending
 * callback between check and the two result handlers. A REQUEST_CHECK answer settles it, except
 * after a permanent refusal, when it stays set until the settings screen returns under
 * REQUEST_SETTINGS. The static flow keeps no state per call, apart from scanIntent, which a
 * fragment sets before it asks for the camera.
 */
package com.lib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.util.ToastUtils;

/**
 * Runtime permissions.
 * <p>Static helpers: {@link #request} asks for the permissions that are missing; when none is
 * missing the host's onRequestPermissionsResult is called at once with all granted, so the host
 * always continues in its result callback. {@link #isGranted} reads such a result.
 * <p>An instance guards actions: {@link #check(Callback)} makes sure the helper's permissions are
 * granted (asking for them, and sending the user to the app settings when they were refused for
 * good) before the callback's onSuccess runs. The host routes the requests through
 * {@link #doRequestPermissions} and {@link #doStartActivityForResult} and hands the results back
 * to {@link #onRequestPermissionsResult(int, String[], int[])} and
 * {@link #onActivityResult(int, int, Intent)}. Recording screens use {@link #request(Activity,
 * Runnable)} and {@link #checkGranted(Activity, Runnable)} for camera and microphone.
 */
public class PermissionHelper {

    /**
     * onSuccess may run inside check itself or later from a result handler, so code after check
     * must not assume either order.
     */
    public interface Callback {
        void onSuccess();

        /**
         * The permissions were refused; nothing by default.
         */
        default void onFailure(String code, String message) {
        }
    }

    /**
     * Passed to onFailure both when the dialog is refused and when the permissions are still
     * missing after a return from settings.
     */
    public static final String FAILURE_DENIED = "PERMISSION_DENIED";

    /**
     * The codes differ so each handler can pick out its own results; a REQUEST_CAPTURE answer goes
     * to the host activity's own handler, and nothing here reads it.
     */
    private static final int REQUEST_CHECK = 0x7A01;
    private static final int REQUEST_SETTINGS = 0x7A02;
    private static final int REQUEST_CAPTURE = 0x7A04;
    /** What recording audio and video needs. */
    private static final String[] CAPTURE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Request code of the scan started by {@link #onRequestPermissionsResult(Fragment, int, String[], int[])}. */
    public static final int REQUEST_SCAN = 0x7A03;

    /**
     * Posting defers the all-granted result until after request returns, so the host sees the same
     * later callback it would get after a real dialog.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Scanner to start once the camera permission asked for it is granted; see
     * {@link #onRequestPermissionsResult(Fragment, int, String[], int[])}.
     */
    public static Intent scanIntent;

    private final Activity activity;
    private final String[] permissions;
    /**
     * Set only while a check waits for an answer and cleared once it is settled; a second check
     * before that replaces the first callback.
     */
    private Callback pending;

    /**
     * Guards with the storage permissions.
     */
    public PermissionHelper(Activity activity) {
        this(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public PermissionHelper(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Asks the system for the permissions; by default through the activity. A fragment host
     * overrides it with its own requestPermissions so the result comes back to the fragment.
     */
    public void doRequestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Starts the intent for a result; by default from the activity.
     */
    public void doStartActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For recording screens: runs onGranted when camera, microphone and storage are allowed,
     * otherwise asks for the missing ones (the user then starts again).
     */
    public void request(Activity host, Runnable onGranted) {
        if (host == null || host.isFinishing()) {
            return;
        }
        // Only the missing permissions are asked for; when none is missing onGranted runs at once,
        // and the dialog's answer is never routed back to onGranted.
        String[] missing = missing(host, CAPTURE_PERMISSIONS);
        if (missing.length == 0) {
            onGranted.run();
        } else {
            ActivityCompat.requestPermissions(host, missing, REQUEST_CAPTURE);
        }
    }

    /**
     * For recording screens: runs onRevoked when one of the recording permissions was withdrawn
     * while recording.
     */
    public void checkGranted(Activity host, Runnable onRevoked) {
        // Does nothing while everything is still granted; onRevoked may be null.
        if (host != null && missing(host, CAPTURE_PERMISSIONS).length > 0 && onRevoked != null) {
            onRevoked.run();
        }
    }

    /**
     * Runs the callback's onSuccess once all permissions of this helper are granted, or its
     * onFailure when the user refuses.
     */
    public void check(Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            callback.onSuccess();
            return;
        }
        // Stored before the request because the answer arrives later, in
        // onRequestPermissionsResult.
        pending = callback;
        doRequestPermissions(missing, REQUEST_CHECK);
    }

    /**
     * Returns true when the result belongs to this helper.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other code belongs to someone else, so false tells the host to keep dispatching it.
        if (requestCode != REQUEST_CHECK) {
            return false;
        }
        Callback callback = pending;
        // Nothing is waiting, but the result is still claimed so the host does not handle it as
        // well.
        if (callback == null) {
            return true;
        }
        if (isGranted(permissions, grantResults)) {
            pending = null;
            callback.onSuccess();
            return true;
        }
        // Refused for good: only the app settings can grant it now.
        boolean permanently = false;
        // A refused permission for which no rationale is offered any more will not show the dialog
        // again. For example, results {GRANTED, DENIED} with no rationale for the second set
        // permanently.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                permanently = true;
            }
        }
        if (permanently) {
            ToastUtils.show("请在设置中开启所需权限");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // pending is left set here, so onActivityResult can finish this same callback when the
            // user comes back from settings.
            doStartActivityForResult(intent, REQUEST_SETTINGS);
            return true;
        }
        // Cleared before the callback runs, so a callback that calls check again can store its new
        // one.
        pending = null;
        callback.onFailure(FAILURE_DENIED, "未获得所需权限");
        return true;
    }

    /**
     * Returns true when the result belongs to this helper (the return from the app settings).
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) {
            return false;
        }
        Callback callback = pending;
        // resultCode is not read, because the user may have changed anything in settings; the
        // permissions are checked again instead.
        pending = null;
        if (callback == null) {
            return true;
        }
        if (missing(activity, permissions).length == 0) {
            callback.onSuccess();
        } else {
            callback.onFailure(FAILURE_DENIED, "未获得所需权限");
        }
        return true;
    }

    // ------------------------------------------------------------------ static helpers

    /**
     * Asks for the missing permissions; the result goes to the activity's
     * onRequestPermissionsResult, at once (posted) when nothing is missing.
     */
    public static void request(Activity activity, int requestCode, String... permissions) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] missing = missing(activity, permissions);
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(activity, missing, requestCode);
            return;
        }
        // Results are built for the whole requested list, which is passed back unchanged. With an
        // empty list the array is empty, and isGranted reads that as refused.
        int[] granted = allGrantedResults(permissions.length);
        MAIN.post(() -> {
            // The activity may have started finishing between the post and the run.
            if (!activity.isFinishing()) {
                activity.onRequestPermissionsResult(requestCode, permissions, granted);
            }
        });
    }

    /**
     * Same for a fragment; the result goes to the fragment's onRequestPermissionsResult.
     */
    @SuppressWarnings("deprecation")
    public static void request(Fragment fragment, int requestCode, String... permissions) {
        // A fragment that is not attached has no context, so nothing is asked and no result
        // follows.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        String[] missing = missing(fragment.requireContext(), permissions);
        if (missing.length > 0) {
            // Asking through the fragment sends the answer to the fragment's own
            // onRequestPermissionsResult.
            fragment.requestPermissions(missing, requestCode);
            return;
        }
        int[] granted = allGrantedResults(permissions.length);
        MAIN.post(() -> {
            if (fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, granted);
            }
        });
    }

    /**
     * True when every permission of a result was granted (and there was at least one).
     */
    public static boolean isGranted(String[] permissions, int[] grantResults) {
        // permissions is not read; only the results decide. {GRANTED, DENIED} gives false, and so
        // does an empty array.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * For a fragment that asked for the camera after setting {@link #scanIntent}: starts the
     * scanner with {@link #REQUEST_SCAN} when granted.
     */
    @SuppressWarnings("deprecation")
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // requestCode is not read, so any result that arrives while scanIntent is set uses it up;
        // it is cleared first, so one request starts at most one scan.
        Intent intent = scanIntent;
        if (intent == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        scanIntent = null;
        if (isGranted(permissions, grantResults)) {
            fragment.startActivityForResult(intent, REQUEST_SCAN);
        } else {
            ToastUtils.show("没有相机权限，无法扫码");
        }
    }

    /**
     * True for a successful return from the scanner started for {@link #scanIntent}.
     */
    public static boolean handleResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK;
    }

    /**
     * Keeps the input order; null input gives an empty array, which every caller reads as all
     * granted.
     */
    private static String[] missing(android.content.Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    private static int[] allGrantedResults(int count) {
        int[] results = new int[count];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }
}
