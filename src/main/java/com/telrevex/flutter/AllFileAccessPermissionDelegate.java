/*
 * Runs a two-stage storage grant: first the runtime read and write external storage permissions,
 * then, when PermissionUtils says it is still needed, an all-files-access grant made on a settings
 * screen. requestPermission queues the caller's callback and starts a flow only when none is
 * running. The host must forward its onRequestPermissionsResult and onActivityResult calls here so
 * the flow can move on. Every path ends in notifySuccess or notifyError, which drain the queue and
 * release the lock. If the user denies, a dialog lets them cancel, which fails the flow, or open a
 * settings screen.
 */
package com.telrevex.flutter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.telrevex.dialog.AlertDialog;

import jacky.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AllFileAccessPermissionDelegate {
    /**
     * Passed as the code to every onFail from this class, whatever stage failed.
     */
    private static final String ERROR_CODE = "-10004";
    /**
     * Used for the runtime request and also for the settings screen opened after a denial, so
     * onActivityResult must re-check the grant under this same code.
     */
    private static final int CODE_REQUEST_STORAGE = 3000;
    private static final int CODE_REQUEST_ALL_FILE_ACCESS = 3001;
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private final Activity activity;
    private final RequestPermissionDelegate requestPermissionDelegate;
    private final RequestActivityDelegate requestActivityDelegate;
    /**
     * Every callback queued here receives exactly one onSuccess or onFail; the list is cleared
     * before they run.
     */
    private final List<OnPermissionCallback> onPermissionCallbacks = new ArrayList<>();
    /**
     * True while a flow is running; callers arriving meanwhile only enqueue and get the same
     * outcome as the first.
     */
    private boolean lock = false;

    public AllFileAccessPermissionDelegate(Activity activity, RequestPermissionDelegate requestPermissionDelegate, RequestActivityDelegate requestActivityDelegate) {
        this.activity = activity;
        this.requestPermissionDelegate = requestPermissionDelegate;
        this.requestActivityDelegate = requestActivityDelegate;
    }

    public void requestPermission(OnPermissionCallback onPermissionCallback) {
        onPermissionCallbacks.add(onPermissionCallback);
        // Example: two calls before the system answers leave two callbacks queued but send only
        // one permission request.
        if (lock) return;
        lock = true;
        // The three branches match the state checks in onActivityResult and
        // onRequestPermissionsResult, so a flow may start or resume at any stage.
        if (!PermissionUtils.isPermissionsGranted(activity, permissions)) {
            requestPermissionDelegate.requestPermissions(CODE_REQUEST_STORAGE, permissions);
        } else if (PermissionUtils.shouldRequestAllFileAccessPermission()) {
            showRequestAllFileAccessPermissionDialog();
        } else notifySuccess();
    }

    /**
     * Returns true only for this delegate's request codes so the host can skip its other handlers;
     * resultCode and data are ignored and the grant state is read again from PermissionUtils.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_REQUEST_STORAGE) {
            // Reached on return from the settings screen opened by the denial dialog, where no
            // grant results are available.
            if (!PermissionUtils.isPermissionsGranted(activity, permissions)) {
                notifyError(ERROR_CODE, "用户未授权存储管理权限");
            } else if (PermissionUtils.shouldRequestAllFileAccessPermission()) {
                showRequestAllFileAccessPermissionDialog();
            } else notifySuccess();
            return true;
        } else if (requestCode == CODE_REQUEST_ALL_FILE_ACCESS) {
            // If all-files access is still needed after the settings screen returns, the user did
            // not grant it.
            if (PermissionUtils.shouldRequestAllFileAccessPermission()) {
                notifyError(ERROR_CODE, "用户未授权文件管理权限");
            } else notifySuccess();
            return true;
        }
        return false;
    }

    /**
     * The permissions parameter hides the static array and is not read here; only grantResults
     * decides the outcome.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_REQUEST_STORAGE) {
            if (PermissionUtils.isPermissionOK(grantResults)) {
                if (PermissionUtils.shouldRequestAllFileAccessPermission()) {
                    showRequestAllFileAccessPermissionDialog();
                } else notifySuccess();
            } else {
                // The dialog cannot be cancelled, so the flow ends only through a button: cancel
                // fails it, and the other opens the storage settings intent under
                // CODE_REQUEST_STORAGE and carries on in onActivityResult.
                new AlertDialog()
                        .setTitle("温馨提示")
                        .setContent("存储权限被拒绝？（若不开启无法，对外部存储文件夹的文件，进行创建或读取）")
                        .setCancelable(false)
                        .setBtnCancel("取消", (dialog, which) -> notifyError(ERROR_CODE, "用户取消手动申请存储权限"))
                        .setBtnOk("设置", (dialog, which) -> requestActivityDelegate.startActivityForResult(PermissionUtils.requestStoragePermission(activity), CODE_REQUEST_STORAGE))
                        .show(activity);
            }
            return true;
        }
        return false;
    }

    /**
     * Same button pattern as the denial dialog, but the settings intent returns under
     * CODE_REQUEST_ALL_FILE_ACCESS.
     */
    private void showRequestAllFileAccessPermissionDialog() {
        new AlertDialog()
                .setTitle("温馨提示")
                .setContent("是否启用文件管理权限？（若不开启，无法创建外部存储文件夹，保存文件）")
                .setCancelable(false)
                .setBtnCancel("取消", (dialog, which) -> notifyError(ERROR_CODE, "用户取消手动启用文件管理权限"))
                .setBtnOk("确定", (dialog, which) -> requestActivityDelegate.startActivityForResult(PermissionUtils.requestAllFileAccessPermission(activity), CODE_REQUEST_ALL_FILE_ACCESS))
                .show(activity);
    }

    /**
     * Callbacks run on a copy after clear() and lock release, so one that calls requestPermission
     * inside onFail starts a new flow.
     */
    public void notifyError(String code, String message) {
        List<OnPermissionCallback> callbacks = new ArrayList<>(onPermissionCallbacks);
        onPermissionCallbacks.clear();
        lock = false;
        for (OnPermissionCallback onPermissionCallback : callbacks) {
            onPermissionCallback.onFail(code, message);
        }
    }

    /**
     * Same ordering as notifyError: the queue is cleared and the lock released, then the copied
     * callbacks run.
     */
    public void notifySuccess() {
        List<OnPermissionCallback> callbacks = new ArrayList<>(onPermissionCallbacks);
        onPermissionCallbacks.clear();
        lock = false;
        for (OnPermissionCallback onPermissionCallback : callbacks) {
            onPermissionCallback.onSuccess();
        }
    }

    public interface OnPermissionCallback {
        void onSuccess();

        void onFail(String code, String e);
    }
}
