/*
 * Lets the user start a recorded call for a case and follow it to a stored result. One frame swaps
 * between a keypad fragment and a contact list. The title shows the caller's main number, and a
 * number chosen on the keypad goes to a payment page together with case extras from the launching
 * intent. Bus events 11 and 15 open or switch a call session. A phone-state listener and a
 * repeating timer then poll the server for that session's recording status and show a dialog or
 * toast for each outcome. The session id, bound number, call status, dialog and timer are shared
 * fields that these paths set, read and reset.
 */
package com.telrevex.pro.ui.cases.call;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CallingNumber;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.util.ActivityNavigator;
import jacky.utils.PermissionUtils;
import com.zenvatro.log.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import jacky.utils.AppUtils;
import helper.util.SpUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CallMainActivity extends BaseActivity {
    /**
     * Request codes: 1 for the payment page, 2 for the contacts permission, 3 for the number list.
     * onActivityResult treats only 3 specially and reloads numbers for every other result.
     */
    private static final int REQUEST_CODE_SAVE = 1;
    private static final int REQUEST_CODE_CONTACTS = 2;//通讯录授权
    private static final int REQUEST_CODE_CALLING_NUMBER = 3;//调用号码列表
    /**
     * Maximum status queries in one timer run. queryCallStatus counts each tick and cancels the
     * timer on the 15th, so with a 5 s period the last query goes out about 75 s after startTimer.
     */
    private static final int MAX_RETRY_COUNT = 15;
    @BindView(R.id.key_btn)
    public RadioButton mKeyBtn;
    @BindView(R.id.frame)
    public View mFrame;
    /**
     * Current polling subscription, or null when no timer runs, so disposeTimer can be called
     * repeatedly.
     */
    public Disposable timerDisposable;
    /**
     * The one tracked dialog; showDialog dismisses it before replacing it. The number-confirm
     * dialog is not stored here.
     */
    private DialogBuilder dialog;
    private CallFragment callFragment;
    /**
     * Number the incoming call will come from, with dashes and spaces removed so it can be
     * compared with the ringing number.
     */
    private String boundNumber;
    private String callStatus;
    /**
     * Session whose result is polled. startTimer and queryCallStatus do nothing while it is null
     * or empty, and success or fail clears it.
     */
    private String sessionId;
    /**
     * False after the contacts button, so the next keypad click only brings the keypad back
     * instead of also toggling its layout.
     */
    private boolean canToggleFragment = true;
    //主叫号码
    private String mainCallNumber;
    /**
     * Ticks sent in the current timer run; startTimer recreates it at 0.
     */
    private AtomicInteger retryCount;
    /**
     * Idle restarts polling. Ringing from the bound number cancels polling and closes the waiting
     * dialog, and the next idle state starts a fresh timer run.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            //state=0，挂断/空闲，state=1，振铃中，state=2，通话中
            Logger.d("onCallStateChanged,state=", state, ";incomingNumber=",
                    incomingNumber, ";mInComingNum=" + boundNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Here this is the listener, whose helper forwards to the activity's
                    // startTimer. With no session, that call only cancels any running timer.
                    runOnUiThread(this::startRecordTimer);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (incomingNumber != null) {
                        // Same normalization as boundNumber, e.g. "138-0000 1111" becomes
                        // "13800001111". A null number becomes "", which never matches a non-null
                        // bound number.
                        incomingNumber = incomingNumber
                                .replaceAll("-", "").replaceAll(" ", "");
                    } else incomingNumber = "";
                    if (TextUtils.equals(boundNumber, incomingNumber)) {
                        disposeTimer();
                        dismissDialog();
                    }
                    break;
                default:
                    break;
            }
        }

        private void startRecordTimer() {
            startTimer(5);
        }
    };

    /**
     * 调用号码列表
     *
     * @param shouldShowDialog 是否提示确认主叫号码
     */
    private void loadCallingNumbers(boolean shouldShowDialog) {
        // Codes 5 and 6 are treated in onResult as carrying the number list. onError drops those
        // two codes so they raise no default error handling.
        ApiClient.create(CaseApi.class)
                .getCallingNumbers()
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement value) {
                    }

                    @Override
                    public void onResult(int code, String message, JsonElement data) {
                        switch (code) {
                            case 5:
                            case 6:
                                if (data == null) return;
                                List<CallingNumber.Phone> callingNumbers = new Gson().fromJson(data,
                                        new TypeToken<ArrayList<CallingNumber.Phone>>() {
                                        }.getType());
                                // An empty or unparsable list returns before mainCallNumber is
                                // reset, so the title keeps the previous number.
                                if (callingNumbers == null || callingNumbers.size() == 0) return;
                                //转化为绑定号码
                                mainCallNumber = null;
                                for (CallingNumber.Phone n : callingNumbers) {
                                    if (n.isMain) {
                                        mainCallNumber = n.phone;
                                        //保存主号码
                                        saveMainNumber(mainCallNumber);
                                    }
                                }
                                refreshTitle();
                                // true only when called from initView; reloads after activity
                                // results pass false.
                                if (shouldShowDialog)//只有在开始界面才提示
                                    confirmCallingNumber();
                                break;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (code != 6 && code != 5)
                            super.onError(code, message);
                    }
                });
    }

    /**
     * 定时轮询触发
     */
    private void onTimerTick(Long aLong) throws Exception {
        // The tick index is only logged; the query limit uses retryCount instead.
        queryCallStatus();
        Logger.info("aLong=" + aLong);
    }

    private void bindCallFragment() {
        // Looks up the keypad fragment by tag and registers saveEvidence as its callback for a
        // chosen number. If the fragment isn't found, callFragment becomes null and no callback is
        // set.
        callFragment = (CallFragment) getSupportFragmentManager()
                .findFragmentByTag(CallFragment.class.getSimpleName());
        if (callFragment != null) {
            callFragment.setCallback(this::saveEvidence);
        }
    }

    private void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            // onDestroy removes this registration with LISTEN_NONE.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);//监听通话状态
        }
    }

    private Fragment switchFragment(Class<? extends Fragment> fragment) {
        // The lookup assumes the fragment is tagged with its class's simple name. It can return
        // null if the fragment is not attached yet, which is why callers also post
        // bindCallFragment.
        ActivityNavigator.replaceFragment(this, fragment, R.id.frame);
        return getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName());
    }

    /**
     * 保存使用的主叫号码
     *
     * @param number 主叫号码
     */
    public static void saveMainNumber(String number) {
        // getSavedMainNumber reads the same file and key.
        SpUtils.put("file_common", "call_main_num", number);
    }

    private void showDialog(String title, String message) {
        // Dismisses any earlier dialog first, so the field always refers to the one on screen. The
        // new dialog is not cancelable and gets no positive-button text or listener.
        dismissDialog();
        dialog = new DialogBuilder().setLayout(R.layout.dialog_sign_layout)
                .setStyle(R.style.DialogTranslucent)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(null, null);
        dialog.show(getActivity());
    }

    private void refreshTitle() {
        if (getTitleBar() == null) return;
        // Both null and empty show 未绑定 in place of the number.
        boolean isNumberEmpty = mainCallNumber == null || mainCallNumber.length() == 0;
        getTitleBar().setTitle(String.format("主叫号码：%s",
                isNumberEmpty ? "未绑定" :
                        mainCallNumber));
    }

    /**
     * 查询是否拨打成功
     */
    private void queryCallStatus() {
        if (sessionId == null || sessionId.length() == 0) return;
        // The tick is counted before the limit check, so on the 15th tick the timer is cancelled
        // but this last query is still sent.
        retryCount.incrementAndGet();
        if (retryCount.get() >= MAX_RETRY_COUNT) disposeTimer();
        ApiClient.create(CaseApi.class)
                .getCallRecordResult(sessionId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject value) {
                        String status = getString(value, "status");
                        String desc = getString(value, "desc");
                        Logger.log("status", status, "desc", desc);
                        // Only these four statuses are acted on; any other status string leaves
                        // the timer running.
                        switch (status) {
                            case "todo":
                                if ("C02".equals(callStatus)) {
                                    dismissDialog();
                                    dialog = new DialogBuilder().setLayout(R.layout.dialog_sign_layout)
                                            .setStyle(R.style.DialogTranslucent)
                                            .setCancelable(false)
                                            .setTitle("存证中").setMessage("双方已完成本次通话，点击查看证据")
                                            .setPositiveButton("查看", CallMainActivity.this::onBackConfirmed);
                                    dialog.show(getActivity());
                                    //清空以取消继续轮询
                                    disposeTimer();
                                    EventBus.getInstance().post(5);
                                    callFragment.startRefreshing();
                                }
                                break;
                            case "success":
                                // Clearing the session keeps a later idle call state from
                                // restarting the timer.
                                sessionId = null;
                                disposeTimer();
                                EventBus.getInstance().post(5);
                                ToastUtils.show("通话录音成功");
                                callFragment.startRefreshing();
                                break;
                            case "recording":
                                // Only polling stops. The session stays, so the next idle call
                                // state starts a new 15-query run.
                                disposeTimer();
                                break;
                            case "fail":
                                sessionId = null;
                                disposeTimer();
                                //直接调用提示
                                if ("C02".equals(callStatus)) {
                                    showDialog("拨号启动失败", String.format("非常抱歉，因为：%s，不能成功拨号，请致电%s反馈",
                                            desc,
                                            "400-000-0000"));
                                } else {
                                    showDialog("拨打主叫号码失败", "原因：" + desc);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Any request error stops polling but keeps the session, so a later idle
                        // state can resume it.
                        super.onError(code, message);
                        disposeTimer();
                    }
                });
    }

    /**
     * Handler for the 查看 button: leaves through the normal back action.
     */
    private void onBackConfirmed(DialogInterface dialog, int which) {
        onBackPressed();
    }

    /**
     * 5秒后开始轮询录音状态
     *
     * @param seconds 轮询间隔秒数
     */
    private void startTimer(int seconds) {
        // Cancels any earlier run first, so at most one timer polls at a time.
        disposeTimer();
        if (sessionId == null || sessionId.length() == 0) {
            return;
        }
        retryCount = new AtomicInteger(0);
        // The first tick always comes after a fixed 5 s, and the parameter sets only the period.
        // Ticks are observed on the main thread, so queries and their dialogs start there.
        timerDisposable = Observable
                .interval(5, seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
    }

    private void requestContactsPermission() {
        // Asks for write-contacts only when the number saved under pass_through_num_write_contact
        // differs from the bound one. TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(SpUtils.get("file_common", "pass_through_num_write_contact"), boundNumber)) {
            PermissionUtils.request(this, REQUEST_CODE_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        }
    }

    private void saveEvidence(String number) {
        // Without a main number no evidence request is built. The user is sent to the number list
        // instead, and its result sets or reloads the number.
        if (mainCallNumber == null || mainCallNumber.length() == 0) {
            ToastUtils.show("您还未绑定主叫号码");
            ActivityNavigator.startForResult(this, CallingNumberListActivity.class,
                    REQUEST_CODE_CALLING_NUMBER);
            return;
        }
        // Case, user, org and flow ids come from the launching intent's extras.
        Intent i = getIntent();
        String mCaseGuid = i.getStringExtra("index");
        String mainUserId = i.getStringExtra("mainId");
        String sonUserId = i.getStringExtra("sonId");
        String caseType = i.getStringExtra("type");
        String caseOrgId = i.getStringExtra("orgId");
        String flowId = i.getStringExtra("back");
        //构造支付界面
        EvidBean evidBean = new EvidBean();
        evidBean.calledNumber = number;
        evidBean.callPhone = mainCallNumber;
        // The called and main numbers travel in EvidBean. The result returns under
        // REQUEST_CODE_SAVE, and onActivityResult answers it by reloading numbers.
        SaveEvidPayTipActivity.launchForResult(CallMainActivity.this, REQUEST_CODE_SAVE,
                mainUserId, sonUserId, mCaseGuid,
                caseType, caseOrgId, 300, flowId, evidBean);
    }

    private void dismissDialog() {
        // Tolerates a null dialog and clears the field, so repeated calls have no further effect.
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    private void disposeTimer() {
        if (timerDisposable != null)
            timerDisposable.dispose();//取消
        timerDisposable = null;
    }

    /**
     * 号码状态为C02时，提示确认当前主叫号码
     */
    private void confirmCallingNumber() {
        // Skipped when there is no main number. Request errors are ignored, so nothing is shown on
        // failure.
        if (mainCallNumber == null || mainCallNumber.length() == 0) return;
        ApiClient.create(CaseApi.class)
                .getCallNumberStatus()
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // Only server status C02 opens the dialog. 切换号码 opens the number list, and
                        // 确认使用 has no listener.
                        if ("C02".equals(value)) {
                            new DialogBuilder()
                                    .setLayout(R.layout.dialog_sign_layout)
                                    .setStyle(R.style.DialogTranslucent)
                                    .setCancelable(false)
                                    .setTitle("号码确认")
                                    .setMessage(String.format("当前主叫号码为 %s 请确认为当前手机号，否则无法开始取证"
                                            , mainCallNumber))
                                    .setNeutralButton("确认使用", null)
                                    .setNegativeButton("切换号码", CallMainActivity.this::onSwitchNumber)
                                    .show(getActivity());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
    }

    public static Intent createIntent(Context context, String caseId, String createUserId, String sonUserId,
                                      String caseOrgId, String flowId) {
        // These extra keys are the ones saveEvidence reads back.
        Intent i = new Intent(context, CallMainActivity.class);
        i.putExtra("index", caseId);
        i.putExtra("mainId", createUserId);
        i.putExtra("sonId", sonUserId);
        i.putExtra("orgId", caseOrgId);
        i.putExtra("back", flowId);
        return i;
    }

    public static String getSavedMainNumber() {
        // Returns whatever saveMainNumber last stored under this file and key.
        return SpUtils.get("file_common", "call_main_num");
    }

    @Override
    public int getLayoutId() {
        return R.layout.call_main_activity;
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getTitleBar().setRightImage(R.mipmap.ic_num_switch);
        // Order: listener and fragment first, then the delayed bind, then a number load that may
        // show the confirm dialog.
        initTitleBar();
        listenPhoneState();
        callFragment = (CallFragment) switchFragment(CallFragment.class);
        //延迟获取Fragment实例
        mFrame.postDelayed(this::bindCallFragment, 200);
        loadCallingNumbers(true);
    }

    @Override
    public void onRightClick(View v) {
        // The title's right image opens the number list; its result comes back in
        // onActivityResult.
        ActivityNavigator.startForResult(this, CallingNumberListActivity.class
                , REQUEST_CODE_CALLING_NUMBER);
    }

    @Override
    public void onEvent(int code, Object data) {
        super.onEvent(code, data);
        // 11 opens a session from sessionId and bindNum. 15 switches to the subsId session as C02
        // and stops polling until the next idle call state.
        switch (code) {
            case 11:
                JsonObject apiResponse = (JsonObject) data;
                sessionId = ResponseObserver.getString(apiResponse, "sessionId");
                boundNumber = ResponseObserver.getString(apiResponse, "bindNum");
                callStatus = "C00";
                // The dialog shows bindNum as received, before dashes and spaces are stripped.
                showDialog("即将来电", String.format(Locale.CHINESE, "（%s）即将来电\n接听后请等待对方接入通话", boundNumber));
                if (boundNumber != null)
                    //去除号码中的-和空格
                    boundNumber = boundNumber.replaceAll("-", "").replaceAll(" ", "");
                // Runs after normalization, so the saved-number comparison uses the stripped form.
                requestContactsPermission();
                startTimer(5);
                break;
            case 15:
                apiResponse = (JsonObject) data;
                sessionId = ResponseObserver.getString(apiResponse, "subsId");
                callStatus = "C02";
                disposeTimer();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A number returned under back is used at once without a reload. Any other result, for any
        // request code, reloads numbers without the confirm dialog.
        if (requestCode == REQUEST_CODE_CALLING_NUMBER && resultCode == RESULT_OK && data != null) {
            String back = data.getStringExtra("back");
            if (back != null) {
                mainCallNumber = back;
                refreshTitle();
                return;//不需要强制读取
            }
        }
        loadCallingNumbers(false);//刷新一次
    }

    @OnClick({R.id.address_btn, R.id.key_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_btn:
                // switchFragment may return null while the fragment attaches; then nothing
                // toggles, and only the delayed bind fills callFragment.
                callFragment = (CallFragment) switchFragment(CallFragment.class);
                mFrame.postDelayed(this::bindCallFragment, 200);
                // Toggles only if the previous click was not the contacts button. For example,
                // after viewing contacts the first keypad click just shows the keypad and leaves
                // the label as it was.
                if (callFragment != null && canToggleFragment)
                    mKeyBtn.setText(callFragment.toggleKeyLayout() ? "收起" : "展开");
                canToggleFragment = true;
                break;
            case R.id.address_btn:
                canToggleFragment = false;
                switchFragment(ContactFragment.class);//加载联系人列表
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops call-state callbacks, then closes the dialog and timer so no tick or dialog
        // outlives the screen.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        dismissDialog();
        disposeTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once write-contacts is granted, shows a notification carrying the bound number.
        if (requestCode == REQUEST_CODE_CONTACTS && PermissionUtils.isGranted(permissions, grantResults)) {
            //通知提示
            AppUtils.showNotification(getApplicationContext(),
                    "演示电话录音",
                    boundNumber);
        }
    }

    /**
     * Handler for 切换号码; opens the number list for a result.
     */
    private void onSwitchNumber(DialogInterface dialog, int which) {
        ActivityNavigator.startForResult(getActivity(), CallingNumberListActivity.class
                , REQUEST_CODE_CALLING_NUMBER);
    }

    /**
     * One-method callback that hands over a phone number string.
     */
    public interface PhoneNumberCallback {
        void onResult(String number);
    }
}
