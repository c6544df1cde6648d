/*
 * Uses the same host-type dispatch for runtime permission requests. An Activity goes through
 * ActivityCompat.requestPermissions and a Fragment through its own requestPermissions, so the
 * result reaches that host's onRequestPermissionsResult.
 */
package com.telrevex.flutter;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public abstract class RequestPermissionDelegate {

    /**
     * Takes the request code first and the permissions as varargs, the reverse of the platform
     * methods' argument order.
     */
    public abstract void requestPermissions(int requestCode, String... permissions);

    public abstract Context getContext();

    /**
     * A host that is neither an Activity nor a Fragment, including null, throws
     * UnsupportedOperationException.
     */
    public static RequestPermissionDelegate create(Object host) {

        if (host instanceof Activity)
        return new RequestPermissionDelegate() {
                @Override
                public void requestPermissions(int requestCode, String... permissions) {
                    ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
                }

                @Override
                public Context getContext() {
                    return (Context) host;
                }
            };
        if (host instanceof Fragment)
            return new RequestPermissionDelegate() {
                @Override
                public void requestPermissions(int requestCode, String... permissions) {
                    ((Fragment) host).requestPermissions(permissions, requestCode);
                }

                @Override
                public Context getContext() {
                    return ((Fragment) host).getContext();
                }
            };
        throw new UnsupportedOperationException();
    }
}
