/*
 * Starts an activity for a result without the caller needing to know whether it holds an Activity
 * or an AndroidX Fragment. create checks the host's type and returns an adapter that forwards both
 * calls to that host, so the result arrives in the host's own onActivityResult.
 */
package com.telrevex.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class RequestActivityDelegate {

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract Context getContext();

    /**
     * Activity is checked first. Any other host, including null, throws
     * UnsupportedOperationException. For a Fragment host, getContext returns null while the
     * fragment is not attached.
     */
    public static RequestActivityDelegate create(Object host) {



        if (host instanceof Activity)
        return new RequestActivityDelegate() {
                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    ((Activity) host).startActivityForResult(intent, requestCode);
                }

                @Override
                public Context getContext() {
                    return (Context) host;
                }
            };

        if (host instanceof Fragment) {
            return new RequestActivityDelegate() {
                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    ((Fragment) host).startActivityForResult(intent, requestCode);
                }

                @Override
                public Context getContext() {
                    return ((Fragment) host).getContext();
                }
            };
        }
        throw new UnsupportedOperationException();
    }
}
