/*
 * Shows the NFC authorization guide screen, where ticking the agreement box enables the next
 * button. That button uploads an authorization record, opens NfcActivity and closes this screen.
 * On every resume, and on return from a settings screen, it re-runs the same check chain: get the
 * default NFC adapter, check the app-op permission on devices whose brand contains "mi", then
 * check the adapter switch. A failed step shows a non-cancelable dialog. The permission and switch
 * prompts share the tipDialog field, so a dialog that already exists is shown again as it is.
 * Exits that report back go through finishWithResult, which delivers a WBNfcResult to the SDK
 * listener at most once.
 */
package com.tencent.cloud.huiyansdknfc;

import com.telrevex.pro.R;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.net.AuthUploadRequest;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.io.IOException;
import java.lang.reflect.Method;

public class NfcGuideActivity extends Activity implements View.OnClickListener {

    /**
     * Set only by finishWithResult and never reset, so later exits from the back key, the title
     * back button or a dialog report nothing more.
     */
    private boolean                    finished;
    /** 提示弹框 */
    private NfcDialog                 tipDialog;
    private long                     startTime;
    /** 下一步按钮 */
    private TextView                   nextButton;
    /** 同意协议的复选框 */
    private CheckBox                   agreeCheckBox;


    public NfcGuideActivity() {
        finished = false;
    }

    /**
     * 检查nfc权限，权限已开启时再检查nfc开关
     */
    private void checkNfcAdapter(NfcAdapter nfcAdapter) {
        // The switch is checked only after the permission passes; when it fails,
        // ensurePermissionAllowed has already shown its dialog, so one pass shows at most one
        // prompt.
        if (ensurePermissionAllowed()) {
            checkAdapterEnabled(nfcAdapter);
        }
    }

    /**
     * 结束并回传结果
     */
    private synchronized void finishWithResult(String resultCode, String resultMsg) {
        WLogger.d("NfcGuideActivity", "endAniAndExit finish " + finished);
        // The synchronized method and the finished flag make repeated calls no-ops after the
        // first.
        if (finished) {
            return;
        }
        finished = true;
        // The listener may be unset, in which case no result is sent. The result carries the order
        // number and cert id from SdkSession, with null as the last argument.
        if (WbCloudNfcSDK.getInstance().getNfcResultListener() != null){
            WBNfcResult result = new WBNfcResult(resultCode, resultMsg, SdkSession.getOrderNo(), SdkSession.getOcrCertId(), null);
            WbCloudNfcSDK.getInstance().getNfcResultListener().onFinish(result);
        }
        WLogger.d("NfcGuideActivity", "endAniAndExit resetCanDoNfcSdkRecognise ");
        // The reset runs even when no listener is set, so a new recognition can be started
        // afterwards.
        WbCloudNfcSDK.getInstance().resetCanDoNfcSdkRecognise();
        // When the activity is already finishing, finish() is not called again.
        if (isFinishing()) {
            return;
        }
        WLogger.d("NfcGuideActivity", "endAniAndExit finishActivity ");
        finish();
    }

    /**
     * 确认是否开启nfc权限
     *
     * @return true 已打开 false 未打开
     */
    private boolean ensurePermissionAllowed() {
        // Brands that do not match the check in isMiuiPermissionAllowed return true here, so no
        // dialog appears for them.
        if (isMiuiPermissionAllowed()) {
            return true;
        }

        // 弹框提示用户开启权限并跳转
        if (tipDialog== null) {
            // Built lazily and kept in tipDialog. The yes button ("退出") reports cancel code
            // 600101, and the no button ("去开启") opens the permission settings. Both handlers clear
            // tipDialog so that a later check builds a new dialog.
            tipDialog = new NfcDialog(this).setTip("NFC权限未开启")
                    .setYesText("退出")
                    .setNoText("去开启");
            tipDialog.setButtonClickListener(new NfcDialog.ButtonClickListener() {
                @Override
                public void onConfirm() {
                    tipDialog = null;
                    finishWithResult("600101", "用户取消操作");
                }

                @Override
                public void onCancel() {
                    tipDialog = null;
                    openPermissionSettings();
                }
            });
            // Non-cancelable, so the user must pick one of the two buttons.
            tipDialog.setCancelable(false);
        }
        // Shown on every failed check, which includes each onResume while permission stays denied.
        tipDialog.show();
        return false;
    }

    /**
     * 检测nfc适配器是否开启，未开启时弹框提示
     */
    private boolean checkAdapterEnabled(NfcAdapter nfcAdapter) {
        // A switched-off adapter leads to the settings prompt with nfcEnable true.
        if (!nfcAdapter.isEnabled()) {
            WLogger.w("NfcGuideActivity", "initNfcSdkAdapter UNABLE");
            // 弹框提示用户开启nfc开关
            promptNfcUnavailable(true);
            return false;
        }
        WLogger.d("NfcGuideActivity", "initNfcSdkAdapter EBABLE");
        return true;
    }

    /**
     * 打开miui权限设置页面
     */
    private void openPermissionSettings() {
        // Tries two vendor permission-editor activities in turn, then the standard app details
        // page. All three use request code 11, so returning to this screen triggers
        // onActivityResult and the checks run again.
        Intent intent;
        try {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent, 11);
        } catch (Exception e1) {
            // Reached when starting the first editor throws, for example when no activity matches
            // that class name.
            try {
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivityForResult(intent, 11);
            } catch (Exception e2) {
                // Last fallback: the platform's application details page for this package.
                intent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 11);
            }
        }
    }


    /**
     * 获取nfc适配器
     */
    private NfcAdapter getNfcAdapter() {
        // A null adapter means the device has no NFC hardware. promptNfcUnavailable(false) then
        // finishes with 600100, and callers still null-check the return value.
        NfcAdapter nfcAdapter = null;
        nfcAdapter = NfcAdapter.getDefaultAdapter(NfcGuideActivity.this);
        if (null == nfcAdapter) {
            WLogger.d("NfcGuideActivity", "initNfcSdkAdapter NULL");
            // 手机不支持nfc功能
            promptNfcUnavailable(false);
        }
        return nfcAdapter;
    }


    private void initViews() {
        LinearLayout backLL = (LinearLayout) findViewById(R.id.wb_nfc_guide_left_button);
        backLL.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.wb_nfc_guide_btn);
        // The button starts with the unchecked style and is disabled further down; only the
        // checkbox listener enables it.
        nextButton.setBackgroundResource(R.drawable.wbcf_ocr_protocol_btn_unchecked);
        // 手机上下滑, 调整nextButton距离
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int navigationBarHeight;
        // 横屏
        if (dm.widthPixels > dm.heightPixels) {
            // 协议按钮距离底部的边距
            navigationBarHeight = CommonUtils.dip2px(getApplicationContext(), 5.0f);
            // Applies only in landscape (width > height): 16dp side margins and a 5dp bottom
            // margin. Portrait keeps the margins from the layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
            layoutParams.setMargins(CommonUtils.dip2px(getApplicationContext(), 16.0f), 0,
                    CommonUtils.dip2px(getApplicationContext(), 16.0f), navigationBarHeight);
            nextButton.setLayoutParams(layoutParams);
        }

        nextButton.setEnabled(false);
        TextView textView = (TextView) findViewById(R.id.wb_nfc_guide_details);
        textView.setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(R.id.wb_nfc_guide_cb);
    }


    /**
     * 设置监听
     */
    private void setListeners() {
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The checked state is the only thing that enables nextButton. Checking logs a tracking
        // event and switches to the checked style; unchecking restores the disabled, unchecked
        // style.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    EventTracker.getInstance().trackEvent(NfcGuideActivity.this, "AuthPageCheckBoxClicked", null, null);
                    nextButton.setBackgroundResource(R.drawable.wbcf_ocr_protocol_btn_checked);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.wbcf_ocr_protocol_btn_unchecked);
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton.setOnClickListener(this);
    }


    /**
     * 上报授权信息
     */
    private void uploadAuthInfo() {
        // The upload is fire-and-forget: success and failure are only logged. onClick opens
        // NfcActivity without waiting, so a failed upload does not block the flow.
        AuthUploadRequest.requestExec(WbCloudNfcSDK.getInstance().getWeOkHttp(), "api/auth/upload?version=1.0.0", new WeReq.Callback<AuthUploadRequest.AuthUploadResponse>() {
            @Override
            public void onStart(WeReq request) {

            }

            @Override
            public void onSuccess(WeReq request,
                                  AuthUploadRequest.AuthUploadResponse response) {
                WLogger.d("NfcGuideActivity", "upload auth success!");
            }

            @Override
            public void onFailed(WeReq request, WeReq.ErrType errType, int msgCode,
                                 String message, IOException e1) {
                WLogger.e("NfcGuideActivity", "upload auth failed!" + message);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 提示NFC开放权限：true 手机支持nfc 但未开启 false 手机不支持nfc
     */
    public void promptNfcUnavailable(boolean nfcEnable) {
        // true means the NFC hardware exists but is switched off; false means the device has no
        // NFC.
        if (nfcEnable) {
            if (tipDialog == null) {
                tipDialog = new NfcDialog(this).setTip("请在系统设置中先启用NFC功能")
                        .setYesText("退出")
                        .setNoText("去开启");
                tipDialog.setButtonClickListener(new NfcDialog.ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        tipDialog = null;
                        finishWithResult("600101", "用户取消操作");
                    }

                    @Override
                    public void onCancel() {
                        tipDialog = null;
                        // Opens the system NFC settings with request code 11, so coming back
                        // re-runs the checks.
                        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                        startActivityForResult(intent, 11);
                    }
                });
                tipDialog.setCancelable(false);
            }
            tipDialog.show();
        } else {
            WLogger.e("NfcGuideActivity", "设备不支持nfc");
            // With no hardware the flow ends at once with code 600100.
            finishWithResult("600100", "设备不支持");
        }
    }

    /**
     * 小米机型，打开nfc权限的检查
     */
    public boolean isMiuiPermissionAllowed() {
        WLogger.d("NfcGuideActivity", "Build.BRAND:" + Build.BRAND);
        // Substring match on Build.BRAND; any brand not containing "mi" is treated as allowed.
        if (Build.BRAND.contains("mi")) {
            // 获取当前设备类型
            WLogger.d("NfcGuideActivity", "Build.BRAND  in :" + Build.BRAND);
            // 小米设备
            try {
                AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                Class clazz = ops.getClass();
                // Looked up by reflection on the AppOpsManager instance, with an op code that is
                // not one of the public constants.
                Method method = clazz.getMethod("checkOpNoThrow", int.class,
                        int.class, String.class);
                // 框架层定义的nfc读写的操作code, 10016
                int nfc = 10016;
                Object result = method.invoke(ops, nfc, Process.myUid(),
                        getPackageName());
                // The mode is compared with MODE_ALLOWED (0); any other mode counts as denied.
                int mode = (Integer) result;
                // 打开时 mode==0
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e1) {
                // Any failure here, such as a missing method or a bad cast, counts as denied,
                // which leads to the permission dialog.
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // Next button: uploads the authorization, starts NfcActivity with no transition animation
        // and finishes. It does not call finishWithResult, so no result is reported from this
        // screen.
        if (v.getId() == R.id.wb_nfc_guide_btn) {
            uploadAuthInfo();
            Intent intent = new Intent(this, NfcActivity.class);
            startActivity(intent);
            NfcGuideActivity.this.overridePendingTransition(0, 0);
            finish();
        } else if (v.getId() == R.id.wb_nfc_guide_details) {
            // This screen stays underneath the protocol page, so coming back resumes it and the
            // NFC checks run again.
            startActivity(new Intent(NfcGuideActivity.this, NfcProtocolActivity.class));
        } else if (v.getId() == R.id.wb_nfc_guide_left_button) {
            // The title-bar back button reports user cancel, 600101.
            finishWithResult("600101", "用户取消操作");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WLogger.d("NfcGuideActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Order matters: findViewById in initViews needs the content view, and setListeners uses
        // the nextButton and agreeCheckBox fields that initViews sets.
        setContentView(R.layout.wb_nfc_guide_activity);
        initViews();
        setListeners();
        EventTracker.getInstance().trackEvent(this, "AuthPageDidLoad", null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WLogger.d("NfcGuideActivity", "onDestroy");
        // A dialog still showing is dismissed so its window does not outlive the activity.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reports cancel first; the default back handling then runs as well.
            finishWithResult("600101", "用户取消操作");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the foreground, including the return from any
        // settings page.
        NfcAdapter nfcAdapter = getNfcAdapter();
        if (nfcAdapter != null) {
            checkNfcAdapter(nfcAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores the request and result codes and re-runs the checks. onResume follows and checks
        // again, and the shared tipDialog means the same dialog is shown again rather than a
        // second one.
        NfcAdapter nfcAdapter = getNfcAdapter();
        if (nfcAdapter != null) {
            checkNfcAdapter(nfcAdapter);
        }
    }

    @Override
    protected void onStop() {
        // Only logs.
        super.onStop();
        WLogger.d("NfcGuideActivity", "onStop");
    }
}
