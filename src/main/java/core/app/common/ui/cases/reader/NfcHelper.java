/*
 * Handles NFC tags through foreground dispatch: each tag becomes an inner code (the UID in
 * upper-case hex) and an outer code (the first NDEF text record), optionally waits for a location,
 * and goes to an OnTagRead callback. The busy flag makes reading one-at-a-time. A read sets it,
 * and only release, showMissingCase, dismissing the setMessage dialog, a finished submit, or a
 * failed location step clear it. While it is set, new intents are dropped without calling onFail.
 * The page must call start, resume and pause, pass onNewIntent to handleNewIntent or reload, pass
 * its result callbacks to handleResult and handlePermissionResult, and call destroy.
 */
package core.app.common.ui.cases.reader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.common.EventBus;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonObject;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseVarValueBean;

import common.core.module.LocationHelper;
import common.util.ToastUtils;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * 读取 NFC 封签：前台分发接收标签，解析内码（芯片 UID）与外码（芯片里写入的文本记录），
 * 需要时先取得当前位置，再交给页面；也负责把封签录入提交到案件。
 */
public class NfcHelper {

    /** 封签录入成功的事件号（NFCInputActivity.onEvent） */
    public static final int EVENT_SIGN_SAVED = 21;

    /**
     * This code must reach handleResult; any other request code there goes to LocationHelper.
     */
    private static final int REQUEST_NFC_SETTINGS = 4101;
    /**
     * Permission results with this code resume the read held in pendingRead.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 4102;
    /** 等待定位的最长时间 */
    private static final long LOCATION_TIMEOUT_MS = 8000;

    /**
     * 读到封签后的回调：普通读取为 (内码, 外码, 位置)；reload 为 (提示文字, 图标, 位置)
     */
    public interface OnTagRead {
        void onRead(String first, String second, LocationHelper.LocationInfo location);
    }

    /**
     * destroy clears this field, so every UI path checks it for null.
     */
    private Activity activity;
    /**
     * Null when there is no Activity or the device has no NFC adapter; start then shows a toast.
     */
    private final NfcAdapter adapter;
    private boolean autoVerify;
    private boolean cancelable;
    /**
     * Updated on every autoVerify check, so the repeat window counts from the last sighting, not
     * the first.
     */
    private String lastTagId;
    private long lastTagTime;
    private static final long REPEAT_WINDOW_MS = 3000;
    /**
     * volatile so checks see updates made from the dialog, location and network callbacks.
     */
    private volatile boolean busy;
    /**
     * Created lazily by deliver and reused for every read until destroy.
     */
    private LocationHelper locationHelper;
    private AlertDialog messageDialog;
    private AlertDialog settingsDialog;

    /** 等待定位权限时暂存的读取 */
    private PendingRead pendingRead;

    /**
     * Keeps what deliver needs so the read can continue after the permission dialog returns.
     */
    private static class PendingRead {
        final String first;
        final String second;
        final OnTagRead callback;
        final Runnable onFail;

        PendingRead(String first, String second, OnTagRead callback, Runnable onFail) {
            this.first = first;
            this.second = second;
            this.callback = callback;
            this.onFail = onFail;
        }
    }

    public NfcHelper(Activity activity) {
        this.activity = activity;
        // The default adapter is looked up once; a later change to the NFC switch shows up through
        // isEnabled.
        this.adapter = activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
    }

    /**
     * 自动校验模式：读到标签即发起校验，因此同一标签在短时间内重复贴近时只处理一次
     */
    public NfcHelper setAutoVerify(boolean autoVerify) {
        this.autoVerify = autoVerify;
        return this;
    }

    /**
     * 提示框可取消
     */
    public NfcHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 开始接收标签；NFC 未开启时提示去设置
     */
    public void start() {
        if (adapter == null) {
            ToastUtils.show("当前设备不支持NFC");
            return;
        }
        // The dialog only invites the user; enableDispatch then returns early while NFC is off,
        // and dispatch is turned on after returning from settings, in handleResult.
        if (!adapter.isEnabled()) {
            showNfcSettings();
        }
        enableDispatch();
    }

    /**
     * 页面回到前台：标签优先分发给本页面（onNewIntent）
     */
    public void resume() {
        enableDispatch();
    }

    public void pause() {
        disableDispatch();
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * 读取标签，回调 (内码, 外码, 位置)。needLocation 为 true 时先等待定位（最多数秒）。
     * 没有标签或读取失败时调用 onFail。
     */
    public void handleNewIntent(boolean needLocation, Intent intent, OnTagRead callback, Runnable onFail) {
        // A tag arriving mid-read is ignored, and onFail is not called.
        if (busy) {
            return;
        }
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            fail(onFail);
            return;
        }
        String innerCode = toHex(tag.getId());
        // Only in autoVerify mode: a tag seen at 0 ms, 2000 ms and 4500 ms is dropped twice,
        // because each sighting restarts the 3000 ms window.
        if (autoVerify && isRepeat(innerCode)) {
            fail(onFail);
            return;
        }
        // Set before the outer code is read, so busy stays on until the caller releases it, even
        // when the callback is never reached.
        busy = true;
        String outerCode = readOuterCode(intent, tag);
        deliver(needLocation, innerCode, outerCode, callback, onFail);
    }

    /**
     * 在首页等页面读到封签时使用：回调 (封签信息文字, 图标, 位置)
     */
    public void reload(boolean needLocation, Intent intent, OnTagRead callback, Runnable onFail) {
        if (busy) {
            return;
        }
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            fail(onFail);
            return;
        }
        // reload never checks for repeats, so every tag shown here opens a new read.
        busy = true;
        String innerCode = toHex(tag.getId());
        String outerCode = readOuterCode(intent, tag);
        StringBuilder text = new StringBuilder("封签内码：").append(innerCode);
        if (!TextUtils.isEmpty(outerCode)) {
            text.append("\n封签外码：").append(outerCode);
        }
        // Tech names are shortened to their class names, such as NfcA or Ndef, and joined with
        // commas.
        text.append("\n标签类型：").append(TextUtils.join(", ", shortTechNames(tag)));
        // The summary takes the place of the inner code and the outer code is passed as null, so
        // the callback gets (text, null, location).
        deliver(needLocation, text.toString(), null, callback, onFail);
    }

    /**
     * 显示读取结果；关闭后可以读下一个标签
     */
    public void setMessage(String text) {
        // The page's loading indicator is hidden even when no dialog can be shown.
        hidePageLoading();
        if (activity == null || activity.isFinishing()) {
            busy = false;
            return;
        }
        // The old dialog is closed without its dismiss listener, so replacing it does not clear
        // busy while the new one is up.
        dismissMessage();
        messageDialog = new AlertDialog.Builder(activity)
                .setTitle("封签信息")
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton("确定", null)
                .setOnDismissListener(d -> busy = false)
                .show();
    }

    /**
     * 封签录入到案件变量
     */
    public void submitWithCaseVar(String innerCode, String outerCode, CaseVarValueBean caseVar, LocationHelper.LocationInfo gps) {
        if (caseVar == null || TextUtils.isEmpty(caseVar.caseId)) {
            showMissingCase();
            return;
        }
        // submit takes the outer code before the inner code, the reverse of this method's
        // parameters.
        submit(caseVar.caseId, outerCode, innerCode, caseVar.id, gps);
    }

    /**
     * 封签录入到案件
     */
    public void submitWithCase(String innerCode, String outerCode, CaseBean caseBean, LocationHelper.LocationInfo gps) {
        if (caseBean == null || TextUtils.isEmpty(caseBean.caseId)) {
            showMissingCase();
            return;
        }
        submit(caseBean.caseId, outerCode, innerCode, null, gps);
    }

    public void showMissingCase() {
        busy = false;
        ToastUtils.show("封签录入，案件数据缺失");
    }

    /**
     * 本次读取处理完毕，可以读下一个标签
     */
    public void release() {
        // This does not touch the dispatch, so tags keep arriving after a release.
        busy = false;
        pendingRead = null;
        if (locationHelper != null) {
            locationHelper.stop();
        }
        dismissMessage();
    }

    public void destroy() {
        // Dispatch is disabled before activity is cleared, because disableDispatch does nothing
        // once activity is null.
        release();
        disableDispatch();
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        activity = null;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NFC_SETTINGS) {
            // Dispatch turns on only if the user actually enabled NFC in settings.
            if (adapter != null && adapter.isEnabled()) {
                enableDispatch();
            } else {
                ToastUtils.show("NFC未开启，无法读取封签");
            }
        } else if (locationHelper != null && activity != null) {
            // Results for other request codes, such as LocationHelper's own settings screen, are
            // passed to it.
            locationHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that come with no stored read are ignored, which keeps a stale grant from
        // starting a location request.
        if (requestCode != REQUEST_LOCATION_PERMISSION || pendingRead == null) {
            return;
        }
        PendingRead read = pendingRead;
        pendingRead = null;
        // An empty result array, as when the request is interrupted, counts as denied; otherwise
        // every entry must be granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            locate(read.first, read.second, read.callback, read.onFail);
        } else {
            ToastUtils.show("定位权限未开启，无法获取位置");
            // busy is cleared before onFail runs, so the failure handler can already start a new
            // read.
            busy = false;
            fail(read.onFail);
        }
    }

    // ------------------------------------------------------------------

    private void deliver(boolean needLocation, String first, String second, OnTagRead callback, Runnable onFail) {
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }
        // Without a location request, the callback gets whatever location the helper last held,
        // and it may be empty; busy stays set for the caller to release.
        if (!needLocation) {
            if (callback != null) {
                callback.onRead(first, second, locationHelper.getLocation());
            }
            return;
        }
        // A destroyed helper cannot ask for permission, so the read is ended.
        if (activity == null) {
            busy = false;
            fail(onFail);
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only one read can wait; a newer request replaces the stored one.
            pendingRead = new PendingRead(first, second, callback, onFail);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        locate(first, second, callback, onFail);
    }

    private void locate(String first, String second, OnTagRead callback, Runnable onFail) {
        // A one-element array lets both lambdas share the flag, so whichever of the fix or the
        // timeout comes first calls the callback, and only once.
        final boolean[] done = {false};
        final Runnable timeout = () -> {
            if (done[0] || locationHelper == null) {
                return;
            }
            done[0] = true;
            // Location updates stop first, so a late fix cannot reach a read that has already
            // completed.
            locationHelper.stop();
            // 超时：使用已有的（可能为空的）位置继续
            if (callback != null) {
                callback.onRead(first, second, locationHelper.getLocation());
            }
        };
        int code = locationHelper.requestLocation(activity, location -> {
            if (done[0]) {
                return;
            }
            done[0] = true;
            if (activity != null) {
                // Removing the timeout from the same decor view it was posted to keeps it from
                // firing after the fix.
                activity.getWindow().getDecorView().removeCallbacks(timeout);
            }
            if (callback != null) {
                callback.onRead(first, second, location);
            }
        });
        // Any code other than LOCATE_START means no location request is running, so the timeout is
        // never posted and the read fails here.
        if (code != LocationHelper.LOCATE_START) {
            done[0] = true;
            busy = false;
            ToastUtils.show("无法获取当前位置，请开启定位服务");
            fail(onFail);
            return;
        }
        // After 8000 ms without a fix, the callback gets the last known location.
        activity.getWindow().getDecorView().postDelayed(timeout, LOCATION_TIMEOUT_MS);
    }

    private void submit(String caseId, String outerCode, String innerCode, String caseVarId, LocationHelper.LocationInfo gps) {
        // Without a fix, an empty LocationInfo is used, so the address and coordinate getters
        // still have an object to read from.
        LocationHelper.LocationInfo location = gps != null ? gps : new LocationHelper.LocationInfo();
        ApiClient.create(CaseApi.class)
                .saveSignInput(caseId, outerCode, innerCode, caseVarId, null, null, "1",
                        location.getAddress(), location.getLongitude(), location.getLatitude())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // busy is cleared on both success and error, so the next tag can be read
                        // whatever the outcome.
                        busy = false;
                        // 同一事件号也是案件变量的保存事件：position -1 表示变量列表整体重新加载
                        JsonObject event = new JsonObject();
                        event.addProperty("position", -1);
                        EventBus.getInstance().post(EVENT_SIGN_SAVED, event);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        busy = false;
                        // The base observer still handles the error after busy is cleared.
                        super.onError(code, msg);
                    }
                });
    }

    private boolean isRepeat(String tagId) {
        long now = System.currentTimeMillis();
        // A different tag is never a repeat, whatever the time, and it becomes the new reference.
        boolean repeat = tagId.equals(lastTagId) && now - lastTagTime < REPEAT_WINDOW_MS;
        lastTagId = tagId;
        lastTagTime = now;
        return repeat;
    }

    private void fail(Runnable onFail) {
        if (onFail != null) {
            onFail.run();
        }
    }

    private void hidePageLoading() {
        // Only BaseActivity pages have a loading indicator to hide; other pages are skipped.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    private void dismissMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            // The listener is cleared first so that dismissing this dialog does not clear busy for
            // the read that replaces it.
            messageDialog.setOnDismissListener(null);
            messageDialog.dismiss();
        }
        messageDialog = null;
    }

    private void showNfcSettings() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Whether the dialog can be dismissed with back or an outside tap follows setCancelable at
        // the time it is shown.
        settingsDialog = new AlertDialog.Builder(activity)
                .setTitle("NFC未开启")
                .setMessage("请在系统设置中开启NFC，以便读取封签")
                .setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (d, w) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_NFC_SETTINGS), REQUEST_NFC_SETTINGS))
                .show();
    }

    private void enableDispatch() {
        if (adapter == null || activity == null || !adapter.isEnabled()) {
            return;
        }
        // SINGLE_TOP sends the tag intent to this running page's onNewIntent instead of starting a
        // new instance.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API 31 a PendingIntent must declare its mutability, and it must be mutable so the
        // system can add the tag extras.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, flags);
        try {
            // Null filters and tech lists make this page receive every tag type while it is in
            // front.
            adapter.enableForegroundDispatch(activity, pending, null, null);
        } catch (RuntimeException ignore) {
            // 页面不在前台时系统会拒绝，等 resume 时再开启
        }
    }

    private void disableDispatch() {
        if (adapter == null || activity == null) {
            return;
        }
        try {
            // Failures such as the page no longer being resumed are ignored, so pause and destroy
            // always complete.
            adapter.disableForegroundDispatch(activity);
        } catch (RuntimeException ignore) {
        }
    }

    /**
     * 外码：芯片 NDEF 中的第一条文本记录（或纯文本 MIME 记录）
     */
    private static String readOuterCode(Intent intent, Tag tag) {
        NdefMessage message = null;
        Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // The message delivered with the intent is used first; the NDEF message cached at
        // discovery is the fallback, so the tag is never read again here.
        if (raw != null && raw.length > 0 && raw[0] instanceof NdefMessage) {
            message = (NdefMessage) raw[0];
        } else {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                message = ndef.getCachedNdefMessage();
            }
        }
        if (message == null) {
            return "";
        }
        // The first record that yields non-empty text wins, and it is trimmed; records of other
        // types are skipped.
        for (NdefRecord record : message.getRecords()) {
            String text = parseText(record);
            if (!TextUtils.isEmpty(text)) {
                return text.trim();
            }
        }
        return "";
    }

    private static String parseText(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            int status = payload[0] & 0xff;
            int langLength = status & 0x3f;
            Charset charset = Charset.forName((status & 0x80) == 0 ? "UTF-8" : "UTF-16");
            // A language length past the end of the payload yields null, so the next record is
            // tried.
            if (1 + langLength > payload.length) {
                return null;
            }
            return new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
        }
        if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA
                && new String(record.getType(), Charset.forName("US-ASCII")).startsWith("text/")) {
            // For text MIME records, the whole payload is decoded as UTF-8.
            return new String(payload, Charset.forName("UTF-8"));
        }
        return null;
    }

    private static String[] shortTechNames(Tag tag) {
        String[] techs = tag.getTechList();
        String[] names = new String[techs.length];
        for (int i = 0; i < techs.length; i++) {
            String t = techs[i];
            // A tech name without a dot is kept whole, because lastIndexOf returns -1 and the
            // substring starts at 0.
            names[i] = t.substring(t.lastIndexOf('.') + 1);
        }
        return names;
    }

    private static String toHex(byte[] id) {
        if (id == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            // Masking stops sign extension: byte 0xA1 would print as FFFFFFA1 without it, so the
            // id {0x04, 0xA1} gives "04A1".
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
