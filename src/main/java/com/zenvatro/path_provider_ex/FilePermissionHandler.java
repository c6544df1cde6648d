/*
 * Runs a storage-permission flow for one Activity and launches APK installs. The flow first asks
 * for read and write external storage, then, on Android 11 and later, for all-files access through
 * a settings page, and reports the outcome to queued callbacks. The host activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here, because every step after the first
 * resumes from those results, keyed by the request codes below. The callback list and the lock
 * flag are shared state: request() enqueues a callback and starts one flow, and notifySuccess or
 * notifyError ends it by draining the queue and clearing the lock.
 */
package com.zenvatro.path_provider_ex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenvatro.JAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePermissionHandler {
    //文件授权管理过程中出现问题时使用的错误码
    private static final String ERROR_CODE = "-10004";
    /**
     * Used for permission checks, as the owner of dialogs and as the launcher of every intent.
     */
    private final Activity activity;
    private final String[] permissions;

    /**
     * Used for both the runtime permission prompt and the app-details settings page, so both
     * result handlers branch on it.
     */
    private static final int CODE_REQUEST_STORAGE = 3000;
    private static final int CODE_REQUEST_ALL_FILE_ACCESS = 3001;
    private static final int APK_CODE = 3002;
    /**
     * Kept so that an install can resume from onActivityResult after the unknown-sources settings
     * page returns.
     */
    private String apkPath;
    private final List<OnPermissionCallback> onPermissionCallbacks = new ArrayList<>();
    /**
     * True while a flow is running; it is set only in request() and cleared only by notifySuccess
     * or notifyError.
     */
    private boolean lock = false;


    public FilePermissionHandler(Activity activity) {
        this.activity = activity;
        // Both permissions must be granted before the flow moves on to all-files access.
        permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }


    public void requestPermissions(String[] permissions, int code) {
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 权限请求队列，请求进行中重复调用时回调会排队，请求结束后统一通知
     */
    public void request(OnPermissionCallback call) {
        // The callback is queued before the lock check, so a call made during a running flow gets
        // that flow's result instead of starting another.
        onPermissionCallbacks.add(call);
        if (lock) {
            return;
        }
        lock = true;
        // Runtime permissions are checked before all-files access, so the settings page is shown
        // only once storage is granted.
        if (shouldRequestPhonePermission()) { //没有授权过
            //动态申请权限（执行后回调onRequestPermissionsResult方法）
            requestPermissions(permissions, CODE_REQUEST_STORAGE);
        } else if (shouldRequestAllFileAccessPermission()) {
            //动态申请所有文件的访问权限
            showRequestAllFileAccessPermissionDialog();
        } else {
            //全部权限都已申请完成
            notifySuccess();
        }
    }


    /**
     * resultCode is ignored for the two storage codes; the permission state read on return decides
     * success or failure.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_REQUEST_STORAGE) {
            //判断所有权限是否已被赋予
            if (shouldRequestPhonePermission()) {
                //开始动态申请了权限，但是用户拒绝了
                notifyError(ERROR_CODE, "用户未授权存储管理权限");
            } else if (shouldRequestAllFileAccessPermission()) {
                //动态申请所有文件的访问权限
                showRequestAllFileAccessPermissionDialog();
            } else {
                //全部权限都已申请完成
                notifySuccess();
            }
            return true;
        } else if (requestCode == CODE_REQUEST_ALL_FILE_ACCESS) {
            if (shouldRequestAllFileAccessPermission()) {
                //申请失败，则放弃申请，通知请求方回调
                notifyError(ERROR_CODE, "用户未授权文件管理权限");
            } else {
                //全部权限已获取，通知请求方回调
                notifySuccess();
            }
            return true;
        } else if (requestCode == APK_CODE && (resultCode == Activity.RESULT_OK
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.getPackageManager().canRequestPackageInstalls()))) {
            // The install-sources settings page returns no OK; the permission it grants decides.
            installApk(apkPath);
            return true;
        } else {
            // An APK_CODE result with neither OK nor install permission also lands here, so no
            // install starts.
            return false;
        }
    }


    /**
     * Returns true only for the storage code this handler issued.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_REQUEST_STORAGE) {
            // An empty grantResults array passes, because the loop finds no denial; {GRANTED,
            // DENIED} fails.
            if (isPermissionOK(grantResults)) {
                //权限申请成功
                if (shouldRequestAllFileAccessPermission()) {
                    //动态申请所有文件的访问权限
                    showRequestAllFileAccessPermissionDialog();
                } else {
                    //全部权限都已申请完成
                    notifySuccess();
                }
            } else {
                //权限被拒绝，提示用户去设置界面手动授权
                JAlertDialog jAlertDialog = new JAlertDialog();
                jAlertDialog.setTitle("温馨提示").setMessage("存储权限被拒绝").setCancelable(false);
                // The settings page reports back under CODE_REQUEST_STORAGE, so onActivityResult
                // re-checks the permissions when the user returns.
                jAlertDialog.setBtnOk("设置", (dialog, which) -> {
                    dialog.dismiss();
                    //进入设置界面
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // Keeps the settings page out of the back stack and the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, CODE_REQUEST_STORAGE);
                });
                // Cancelling ends the flow with an error, which also releases the lock.
                jAlertDialog.setBtnCancel("取消", (dialog, which) -> {
                    dialog.dismiss();
                    //用户取消手动申请存储管理权限
                    notifyError(ERROR_CODE, "用户取消手动申请存储权限");
                });
                jAlertDialog.show(activity);
            }
            return true;
        } else {
            return false;
        }
    }


    public boolean shouldRequestPhonePermission() {
        return !isPermissionsGranted(activity, permissions); //取反，是否没有授权过
    }


    /**
     * Before Android 11 there is no all-files access check here, so false lets the flow finish
     * after the runtime permissions.
     */
    private boolean shouldRequestAllFileAccessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return !Environment.isExternalStorageManager();
        } else {
            return false;
        }
    }

    private void showRequestAllFileAccessPermissionDialog() {
        JAlertDialog jAlertDialog = new JAlertDialog();
        jAlertDialog.setTitle("温馨提示").setMessage("是否启用文件管理权限？").setCancelable(false);
        jAlertDialog.setBtnOk("确定", (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The outcome is judged in onActivityResult under CODE_REQUEST_ALL_FILE_ACCESS.
            startActivityForResult(intent, CODE_REQUEST_ALL_FILE_ACCESS);
        });
        // Without this error the lock would stay set and later request() calls would only queue.
        jAlertDialog.setBtnCancel("取消", (dialog, which) -> {
            dialog.dismiss();
            //用户取消手动启用文件管理权限
            notifyError(ERROR_CODE, "用户取消手动启用文件管理权限");
        });
        jAlertDialog.show(activity);
    }


    public void notifyError(String code, String msg) {
        //通知用户申请失败，向请求方告知异常细节
        // Clearing the queue and releasing the lock before the loop means a callback that calls
        // request() again starts a new request.
        List<OnPermissionCallback> calls = new ArrayList<>(onPermissionCallbacks);
        onPermissionCallbacks.clear();
        lock = false;
        for (OnPermissionCallback call : calls) {
            call.onFail(code, msg);
        }
    }


    /**
     * The queue is copied and the lock released before the loop, for the same reason as in
     * notifyError.
     */
    public void notifySuccess() {
        //通知用户申请成功
        List<OnPermissionCallback> calls = new ArrayList<>(onPermissionCallbacks);
        onPermissionCallbacks.clear();
        lock = false;
        for (OnPermissionCallback call : calls) {
            call.onSuccess();
        }
    }


    private static boolean isPermissionsGranted(Context context, String... group) { //...表示可变长的参数
        // An empty group counts as not granted; with the two fixed permissions it is never empty.
        if (group.length == 0) {
            return false;
        }
        //判断权限是否全部都已经授予
        for (String permission : group) {
            // Stops at the first permission not granted: READ granted and WRITE denied gives
            // false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) { //没有授权过
                return false;
            }
        }

        return true;
    }


    private static boolean isPermissionOK(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 安装应用
     * AndroidManifest中需要声明fileProvider
     */
    public void installApp(final String apkPath) {
        // A null or empty path returns without recording anything.
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        // Stored before branching so the APK_CODE result can reuse it.
        this.apkPath = apkPath;

        // canRequestPackageInstalls exists only from Android 8, so older versions install
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installApk(this.apkPath);
        } else if (activity.getPackageManager().canRequestPackageInstalls()) { //判断是否有安装未知应用的权限
            installApk(this.apkPath);
        } else {
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(packageUri);
            // Returns through onActivityResult with APK_CODE, where the install resumes if
            // permission was granted.
            startActivityForResult(intent, APK_CODE);  //跳转系统打开安装未知应用权限界面
        }
    }

    private void installApk(String apkPath) {
        Intent intent;
        // From Android 7 the dedicated install action is used; older versions open the file with a
        // plain view action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Needed because the installer may be started outside an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // The MIME type marks the file as an Android package so the installer handles it.
        intent.setDataAndType(fromFile(activity, intent, new File(apkPath)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    private Uri fromFile(Context context, Intent intent, File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, e.g. package "a.b"
            // needs "a.b.fileprovider".
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            if (intent != null) {
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Before Android 7 a plain file URI is passed.
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Each queued callback gets exactly one of these calls when its flow ends.
     */
    interface OnPermissionCallback {
        void onSuccess();

        void onFail(String code, String msg);
    }
}
