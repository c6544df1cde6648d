/*
 * Static helpers that test whether NFC can be used and open the matching settings page. The page
 * is opened with startActivityForResult, so the caller's onActivityResult gets requestCode back. A
 * null context or activity gives false or does nothing.
 */
package com.telrevex.service.nfc;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * NFC 权限与开关的检查，以及跳到对应的系统设置页
 */
public final class NfcUtils {

    private NfcUtils() {
    }

    /**
     * 设备有 NFC 且应用拥有 NFC 权限
     */
    public static boolean hasNfcOption(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // False when the device lacks the NFC feature, even if the permission is granted.
        return pm.hasSystemFeature(PackageManager.FEATURE_NFC)
                && context.checkCallingOrSelfPermission(Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开本应用的权限设置页
     */
    public static void toSettingsNfcPermission(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        start(activity, intent, requestCode);
    }

    /**
     * 打开系统 NFC 开关设置页（没有时打开无线设置）
     */
    public static void toSettingsNfcOpen(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // Devices without an NFC settings screen fall back to the general wireless settings, with
        // the same request code.
        if (!start(activity, new Intent(Settings.ACTION_NFC_SETTINGS), requestCode)) {
            start(activity, new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
        }
    }

    /**
     * Returns false only when no activity can handle the intent; any other exception propagates.
     */
    private static boolean start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
