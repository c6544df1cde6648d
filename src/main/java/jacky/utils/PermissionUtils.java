/*
 * Answers whether permissions are granted, either by asking the system for each one or by reading
 * the arrays a permission result delivers, and builds the settings intents for storage access. The
 * result checks stack: isPermissionOK looks only at the grant codes, isGranted also requires a
 * non-empty permission list, and isAllGranted further requires a code for every permission.
 */
package jacky.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission helpers. Requests always answer through the host's
 * onRequestPermissionsResult, also when everything is granted already.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when every one of the permissions is granted to the app. */
    public static boolean isPermissionsGranted(Context context, String... permissions) {
        // A null context or list means not granted; an empty list passes the loop and counts as
        // granted.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when there are results and all of them are grants. */
    public static boolean isPermissionOK(int[] grantResults) {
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

    public static boolean isGranted(String[] permissions, int[] grantResults) {
        return permissions != null && permissions.length > 0 && isPermissionOK(grantResults);
    }

    public static boolean isAllGranted(String[] permissions, int[] grantResults) {
        // Example: two permissions with a single granted result give false, because the second one
        // got no answer.
        return isGranted(permissions, grantResults)
                && grantResults.length >= permissions.length;
    }

    public static void request(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void request(Fragment fragment, int requestCode, String... permissions) {
        // Goes through the fragment, so the answer reaches the fragment's own
        // onRequestPermissionsResult rather than only the activity's.
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * From Android 11 on, folders outside the app's own need the "all files access" grant; true
     * while it is still missing there.
     */
    public static boolean shouldRequestAllFileAccessPermission() {
        // Below Android 11 this grant does not exist, so nothing is reported missing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
    }

    /** The screen where the user grants "all files access" to this app. */
    public static Intent requestAllFileAccessPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The per-app screen is returned only if something resolves it; otherwise the general
            // list of apps is returned, where the user must pick this app.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                return intent;
            }
            return new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        }
        // Before Android 11, the app's settings page stands in, where the ordinary storage
        // permission is switched on.
        return requestStoragePermission(activity);
    }

    /** The app's settings page, where a refused storage permission can be switched on. */
    public static Intent requestStoragePermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        return intent;
    }
}
