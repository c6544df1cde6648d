/*
 * Requests camera permission through a Flutter plugin registry and reports the outcome to an
 * OnOcrRectErrorCallback. Two nulls mean granted, and a cameraPermission code with a message means
 * denied. The result listener is registered before the system request, so the reply has a handler
 * waiting.
 */
package com.zenvatro.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.PluginRegistry;

public class PermissionUtil {

  public interface PermissionsRegistry {
    void addListener(PluginRegistry.RequestPermissionsResultListener handler);
  }

  public interface ActivityForResultRegistry {
    void addListener(PluginRegistry.ActivityResultListener handler);
  }

  private static final int CAMERA_REQUEST_ID = 9600;

  public static void requestPermissions(Activity activity, PermissionsRegistry mPermissionsRegistry,
                                        final OnOcrRectErrorCallback callback) {
    if (!hasCameraPermission(activity)) {
      // The listener returns false for other request codes so they pass through. It treats an
      // empty result array as denial.
      mPermissionsRegistry.addListener((id, permissions, grantResults) -> {
        if (id != CAMERA_REQUEST_ID) {
          return false;
        }
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          callback.callback("cameraPermission", "相机权限未开启");
          return true;
        }
        callback.callback(null, null);
        return true;
      });

      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
              CAMERA_REQUEST_ID);
    } else {
      // Already granted: reports success at once without registering a listener.
      callback.callback(null, null);
    }
  }

  private static boolean hasCameraPermission(Activity activity) {
    return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED;
  }

}
