/*
 * Keeps the last tag intent and one waiting callback in static fields shared by every instance.
 * Each instance runs foreground dispatch for one activity and owns one lazily made dialog.
 * onResume routes tags to that activity; onPause stops this and clears the saved tag, so a tag
 * saved before a pause is not read afterwards.
 */
package com.telrevex.service.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

import com.telrevex.dialog.AlertDialog;

/**
 * Flutter 页面的 NFC 读卡支持：页面在前台时接管 NFC 标签分发，收到的标签 Intent 保存起来
 * 并转给正在等待的读卡流程（身份证 NFC 识别），同时提供读卡时的提示框。
 */
public class NFCTools {

    /**
     * 收到新的标签 Intent
     */
    public interface TagIntentCallback {
        void onTagIntent(Intent intent);
    }

    private static Intent tagIntent;
    private static TagIntentCallback tagIntentCallback;

    private NfcAdapter adapter;
    private AlertDialog dialog;

    public static synchronized Intent getTagIntent() {
        return tagIntent;
    }

    /**
     * 保存最近一次标签；有等待中的读卡流程时立即交给它
     */
    public static void setTagIntent(Intent intent) {
        // The callback is read under the lock but run outside it, so it may call back into
        // NFCTools; a null intent clears the saved tag without calling it.
        TagIntentCallback callback;
        synchronized (NFCTools.class) {
            tagIntent = intent;
            callback = tagIntentCallback;
        }
        if (callback != null && intent != null) {
            callback.onTagIntent(intent);
        }
    }

    public static synchronized void setTagIntentCallback(TagIntentCallback callback) {
        tagIntentCallback = callback;
    }

    public void init(Activity activity) {
        adapter = activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
    }

    /**
     * 页面回到前台：标签优先分发给本页面
     */
    public void onResume(Activity activity) {
        if (adapter == null || activity == null || !adapter.isEnabled()) {
            return;
        }
        // SINGLE_TOP sends the dispatched tag to the running activity through onNewIntent instead
        // of starting a new instance.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API 31 a PendingIntent must state its mutability, and it is mutable here so the
        // system can add the tag extras.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        try {
            adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, flags), null, null);
        } catch (RuntimeException ignore) {
        }
    }

    public void onPause(Activity activity) {
        if (adapter == null || activity == null) {
            return;
        }
        try {
            adapter.disableForegroundDispatch(activity);
        } catch (RuntimeException ignore) {
        }
        synchronized (NFCTools.class) {
            tagIntent = null;
        }
    }

    /**
     * 读卡提示框（dismissDialog 之前是同一个实例；每次 show 都新建一个窗口）
     */
    public AlertDialog getDialog() {
        if (dialog == null) {
            dialog = new AlertDialog();
        }
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Cleared after dismissing so that the next getDialog builds a fresh dialog.
            dialog.dismiss(true);
            dialog = null;
        }
    }
}
