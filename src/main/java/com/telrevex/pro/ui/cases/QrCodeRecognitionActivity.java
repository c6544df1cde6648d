/*
 * Runs a camera QR scanner whose decoded text is routed by the launch mode in scanType: case
 * lookup, hand-back to the caller, notary-code verification, or parsing of parameter codes. Camera
 * results and codes decoded from a picked gallery image both go through handleScanResult. The
 * handlingResult flag holds off new results until a flow finishes and resetScanning clears it and
 * restarts the preview. Case lookups use varType as the search type, and may end in a form dialog
 * that builds an ExpressInfo for NewCaseActivity. Notary flows check the code's URL and expiry,
 * then write the notary to a case variable, the case's staff or an order.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.ExpressInfo;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.telrevex.zxing.ViewfinderView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.dialog.DialogBuilder;
import lib.core.dialog.FormDialog;
import com.core.dialog.InputDialog;
import core.app.dialog.SelectDialog;
import com.core.net.ApiClient;
import core.app.net.ApiService;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.router.PageRouter;
import com.lib.util.ActivityNavigator;
import jacky.utils.PermissionUtils;
import com.zenvatro.log.Logger;

import helper.common.Colors;
import app.lib.util.CryptoUtils;
import common.utils.ImageUtils;
import common.util.ToastUtils;

import jacky.widget.ScanView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeRecognitionActivity extends BaseActivity {

    @BindView(R.id.scanView)
    public ScanView scanView;

    @BindView(R.id.title)
    public TextView tvTitle;

    @BindView(R.id.tvNotaryTips)
    public TextView tvNotaryTips;

    @BindView(R.id.layout_pick)
    public View layoutPick;

    @BindView(R.id.viewFinderView)
    public ViewfinderView viewfinderView;

    @BindView(R.id.layoutTips)
    public View layoutTips;

    @BindView(R.id.btnExpress)
    public RadioButton btnExpress;

    @BindView(R.id.btnMaterial)
    public RadioButton btnMaterial;

    @BindView(R.id.btnScan)
    public RadioButton btnScan;

    @BindView(R.id.tvCancel)
    public TextView tvCancel;

    @BindView(R.id.tvInput)
    public TextView tvInput;

    @BindView(R.id.titleTagText)
    public TextView titleTagText;

    /**
     * Organisation id of the case being worked on; when it is null, verifyNotaryQr accepts a
     * notary from any organisation.
     */
    private String caseOrgId;

    /**
     * Launch mode, one of the SCAN_TYPE_* constants; it decides both the visible layout and where
     * a decoded code is sent.
     */
    private int scanType;

    /**
     * Search type passed to searchCase; it starts as the waybill-number label and is replaced by
     * showScanPrompt when the user switches modes.
     */
    private String varType = "运单号码";

    /**
     * Label that replaces the default waybill-number wording in the input prompt, its empty-input
     * toast and the case-picker title; selectScanMode modes 0 to 2 overwrite it.
     */
    private String scanContentName;

    /**
     * Set while one result is being processed, so further camera callbacks are dropped;
     * resetScanning is the usual place it is cleared.
     */
    private boolean handlingResult = false;

    /**
     * Case-lookup mode with the mode radio buttons and manual input; chosen by startScan when
     * checkCase is true.
     */
    public static final int SCAN_TYPE_CHECK_CASE = 1;
    
    /**
     * Default mode: the raw code goes back to the caller over EventBus and no lookup is made.
     */
    public static final int SCAN_TYPE_PLAIN = 2;
    
    /**
     * Verifies a notary code and stores the notary in the case variable named by the launch
     * intent's extras.
     */
    public static final int SCAN_TYPE_VAR_VALUE = 3;
    
    public static final int SCAN_TYPE_CASE_ORG = 4;
    
    public static final int SCAN_TYPE_ORDER = 5;


    /**
     * Used both as the storage-permission request code and as the image-picker request code, so
     * both callbacks branch on the same value.
     */
    private static final int REQUEST_PICK_PICTURE = 0x2;

    @Override
    public int getLayoutId() {
        // All launch extras are read here; scanType falls back to SCAN_TYPE_PLAIN when the extra
        // is absent.
        scanContentName = getIntent().getStringExtra("scanContentName");
        caseOrgId = getIntent().getStringExtra("caseOrgId");
        scanType = getIntent().getIntExtra("scanType", SCAN_TYPE_PLAIN);
        return R.layout.qr_code_recognition_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Camera permission uses request code 1, which onRequestPermissionsResult does not handle,
        // so only the scanner reacts to a denial.
        PermissionUtils.request(this, 1, "android.permission.CAMERA");

        updateLayoutByScanType();

        scanView.setViewfinderView(viewfinderView);
        scanView.setLandscape(App.isLandscape());
        scanView.setScanListener(new ScanView.ScanListener() {
            @Override
            public void onScanStart() {
                viewfinderView.startAnimation();
            }

            @Override
            public void onScanResult(boolean error, String content) {
                // Only a non-error, non-empty decode counts as a result; any other outcome shows a
                // dialog.
                if (!error && !TextUtils.isEmpty(content)) {//如果扫描到二维码
                    //扫描信息
                    handleScanResult(content);
                } else {
                    // A camera error closes the activity when its dialog is dismissed, while an
                    // unreadable code leaves the scanner open for another try.
                    new DialogBuilder().setMessage(error ? "抱歉，相机出现问题，您可能需要重启设备" : "无法识别,请重试!")
                            .setNegativeButton(null, null)
                            .setOnDismissListener(error ? dialog -> finish() : null)
                            .show(getActivity());
                }
            }
        });

        // The material mode button is hidden app-wide when the material feature is off, whatever
        // the scan type.
        if (!App.isMaterialEnabled()) {
            btnMaterial.setVisibility(View.GONE);
        }

    }


    private void updateLayoutByScanType() {
        // Sets which panels show for each launch mode; case-lookup mode also checks the scan
        // button and enters mode 4, so that results go to the parameter-code parser first.
        switch (scanType) {
            case SCAN_TYPE_CHECK_CASE:
                layoutTips.setVisibility(View.VISIBLE);
                ((View) btnMaterial.getParent()).setVisibility(View.VISIBLE);
                tvInput.setVisibility(View.VISIBLE);
                tvNotaryTips.setVisibility(View.GONE);
                layoutPick.setVisibility(View.GONE);

                btnScan.setChecked(true);
                selectScanMode(4);
                break;
            case SCAN_TYPE_PLAIN:
                layoutTips.setVisibility(View.GONE);
                ((View) btnMaterial.getParent()).setVisibility(View.GONE);
                tvInput.setVisibility(View.GONE);
                tvNotaryTips.setVisibility(View.GONE);
                layoutPick.setVisibility(View.GONE);
                break;
            case SCAN_TYPE_VAR_VALUE: //验证公证员码
            case SCAN_TYPE_CASE_ORG: //添加至公证处员工
            case SCAN_TYPE_ORDER: //添加公证合作单
                layoutTips.setVisibility(View.GONE);
                ((View) btnMaterial.getParent()).setVisibility(View.GONE);
                tvInput.setVisibility(View.GONE);
                tvNotaryTips.setVisibility(View.VISIBLE);
                layoutPick.setVisibility(View.VISIBLE);
                // Only the variable-verification mode gets the verify wording; the staff and order
                // modes share the add-notary wording.
                tvNotaryTips.setText(scanType == SCAN_TYPE_VAR_VALUE ? "请扫描公证员验证二维码" : "扫描公证人员二维码添加");
                break;
        }
        // Renames the manual-input button for the caller's label, with the replacement done by
        // replacePlaceholder.
        if (scanContentName != null) {
            tvInput.setText(replacePlaceholder(tvInput.getText().toString(), scanContentName));
        }
    }


    private void handleScanResult(String content) {
        // Drops results that arrive while an earlier one is still being handled, such as repeated
        // camera frames of the same code.
        if(handlingResult){
            return;
        }
        handlingResult = true;
        Logger.d("-----------http,qr code recognition,content=", content);

        // Both case-lookup modes pick a path from the checked mode button; every other scan type
        // is a notary flow.
        if (scanType == SCAN_TYPE_CHECK_CASE || scanType == SCAN_TYPE_PLAIN) {
            if (btnScan.isChecked()) {
                handleParamCodeResult(content);
                return;
            }

            // Material mode needs a JSON object with sceneOrderId and sceneOrderName; if
            // sceneOrderName is missing, getString throws and the catch toasts the raw content,
            // the same as for non-JSON text.
            if (btnMaterial.isChecked()) {
                try {
                    final JSONObject json = new JSONObject(content);
                    if (json.has("sceneOrderId")) {
                        String sceneOrderId   = json.getString("sceneOrderId");
                        String sceneOrderName = json.getString("sceneOrderName");
                        Intent intent = new Intent(getActivity(), MainActivity.resolveClass("UploadMatrialActivity"));
                        intent.putExtra("id", sceneOrderId);
                        intent.putExtra("name", sceneOrderName);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(content);
                    }
                } catch (Exception e) {
                    ToastUtils.show(content);
                }
                // No network call follows in this branch, so the flag is cleared here directly;
                // the camera preview is not restarted.
                handlingResult = false;
                return;
            }

            // Reached when neither the scan nor the material button is checked, meaning one of the
            // case-lookup modes 0 to 2.
            searchCaseByCode(content);
        } else {
            verifyNotaryQr(content);
        }
    }


    /**
     * Closing the manual-input dialog resumes scanning, whether it was confirmed or cancelled.
     */
    private void onManualInputDismissed(DialogInterface dialog) {
        resetScanning();
    }
    
    
    /**
     * Reads the fields by position, so it depends on showCreateCaseDialog building them in the
     * order waybill, courier company, receipt date, phone.
     */
    private void onExpressFormConfirmed(DialogInterface dialog, int which) {
        FormDialog f = (FormDialog) dialog;
        CaseVarGroupBean.GroupBean g = (CaseVarGroupBean.GroupBean) f.getGroups().get(0);
        ArrayList<CaseVarValueBean> cvs = g.list;

        String ydhm = cvs.get(0).varValue;
        String kdgs = cvs.get(1).varValue;
        String kdsj = cvs.get(2).varValue;
        String sjhm = cvs.get(3).varValue;
        // The || chain stops at the first empty field, so only one toast shows; the early return
        // keeps the form open for correction.
        if (ToastUtils.showIf(TextUtils.isEmpty(ydhm), "请输入运单号码")
                || ToastUtils.showIf(TextUtils.isEmpty(kdgs), "请输入快递公司")
                || ToastUtils.showIf(TextUtils.isEmpty(kdsj), "请设置收货时间")
                || ToastUtils.showIf(TextUtils.isEmpty(sjhm), "请输入收货人手机号码")) {
            return;
        }
        // The dialog is dismissed only after every field has passed the check.
        dialog.dismiss();

        openNewCase(new ExpressInfo(ydhm, kdgs, kdsj, sjhm));
    }


    /**
     * The picker is single-select, so only the first selected item is used; an empty selection
     * does nothing.
     */
    private void onCaseSelected(String content, DialogInterface dialog, int which){
        SelectDialog dialog1 = (SelectDialog) dialog;
        List<Object> selectedItems = dialog1.getSelected();
        if (selectedItems.size() > 0) {
            CaseBean caseBean = (CaseBean) selectedItems.get(0);
            // The create-new entry is a placeholder CaseBean that is recognised by its caseName,
            // and it opens a new case prefilled with just the scanned code.
            if ("创建新案件".equals(caseBean.caseName)) {
                openNewCase(new ExpressInfo(content));
            } else {
                caseBean.getFormatTime2();
                CaseEvidActivity.start(getActivity(), caseBean);
                finish();
            }
        }
    }


    /**
     * Looks up cases whose varType field matches the code, then either opens a single match,
     * offers a picker for several, or hands off to showNoCaseFound.
     */
    private void searchCaseByCode(String content) {
        // Plain mode sends the code to the caller as EventBus event 18 and closes, without
        // clearing handlingResult.
        if(scanType == SCAN_TYPE_PLAIN){
            //扫码结果交给调用方处理
            EventBus.getInstance().post(18, content);
            finish();
            return;
        }
        showLoading(getString(R.string.loading));
        CaseApi caseApi = ApiClient.create(CaseApi.class);
        // Only the electronic-seal search type sends the extra "sign" argument; every other type
        // sends null.
        caseApi.searchCase(varType, content, "电子封签".equals(varType) ? "sign" : null)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        List<CaseBean> cases = null;
                        // A null response or one without a list is treated the same as an empty
                        // list.
                        if (response != null && response.has("list")) {
                            cases = new Gson().fromJson(response.get("list"), new TypeToken<ArrayList<CaseBean>>() {}.getType());
                        }
                        if (cases == null || cases.size() == 0) {
                            showNoCaseFound(content);
                        } else {
                            // A single match opens the case at once; this activity is not finished
                            // here, so it stays on the back stack.
                            if (cases.size() == 1) {
                                ToastUtils.show("已找到匹配案件");
                                CaseEvidActivity.start(getActivity(), cases.get(0));
                                return;
                            }
                            //多个匹配案件
                            if("YDHM".equals(varType)){
                                CaseBean c = new CaseBean();
                                c.caseName = "创建新案件";
                                cases.add(c);
                            }
                            List<Object> list = new ArrayList<>();
                            list.addAll(0, cases);
                            // The picker title joins the current label and the code with a
                            // full-width colon.
                            new SelectDialog(getActivity(), scanContentName+"："+content)
                                    .setItems(list)
                                    .setMultiSelect(false)
                                    .setNegativeButton(null, null)
                                    .setMessage("已找到匹配案件，请选择进入")
                                    .setPositiveButton(null, (dialog, which) -> onCaseSelected(content, dialog, which))
                                    .show();
                        }
                    }

                    // Runs after success or failure, so the camera always resumes once the lookup
                    // ends, even while a dialog is showing.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        resetScanning();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
                        hideLoading();
                    }
                });
    }


    /**
     * Finishes this activity, so pressing back from the new-case screen skips the scanner.
     */
    private void openNewCase(ExpressInfo info) {
        Intent intent = new Intent(getActivity(), NewCaseActivity.class);
        intent.putExtra("expressInfo", info);
        startActivity(intent);
        finish();
    }


    /**
     * Builds one group holding four input fields, with the scanned code prefilled in the first
     * (waybill) field and a date picker in the third.
     */
    private void showCreateCaseDialog(String content) {
        ArrayList<CaseVarValueBean> list = new ArrayList<>();
        // The loop index fixes the field order, and onExpressFormConfirmed reads the fields back
        // by that same index.
        for (int i = 0; i < 4; i++) {
            CaseVarValueBean bean = new CaseVarValueBean(null, null);
            bean.varType = "input";
            switch (i) {
                case 0: bean.varCode = "YDHM"; bean.varValue = content; break;
                case 1: bean.varCode = "WLGSMC"; break;
                case 2: bean.varCode = "KDQSRQ"; bean.varType = "date"; break;
                case 3: bean.varCode = "SJRJJRSJH"; break;
            }
            list.add(bean);
        }
        CaseVarGroupBean group = new CaseVarGroupBean();
        group.groupName = "物流信息";
        group.list = new ArrayList<>();
        CaseVarGroupBean.GroupBean g = new CaseVarGroupBean.GroupBean();
        g.groupName = group.groupName;
        g.list = list;
        group.list.add(g);
        // The positive handler dismisses the form only when validation passes, and the negative
        // button always dismisses it.
        new FormDialog(getActivity(), "运单号码不存在")
                .setHint(false, "不属于任何您参与的案件，是否完善物流信息并创建新案件？")
                .setEditable(false)
                .addGroup(true, group, false)
                .setPositive("创建新案件", (dialog, which) -> onExpressFormConfirmed(dialog, which))
                .setNegative(null, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showNoCaseFound(String content) {

        // Only the waybill search type offers to create a case; evidence-number and seal searches
        // show just a not-found message.
        if ("运单号码".equals(varType)) {
            showCreateCaseDialog(content);
            return;
        }

        // The message fills the current search type into the %s slot of the format string.
        new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                .setCancelable(false).setTitle(varType+"："+content)
                .setMessage(String.format("没有找到对应的案件，请确认%s是否正确。", varType))
                .setNegativeButton(null, null)
                .show(getActivity());
    }


    @OnClick({R.id.tvInput, R.id.iv_back, R.id.iv_back_top, R.id.tvCancel,
            R.id.btnExpress, R.id.btnNfc, R.id.btnMaterial, R.id.btnEvidence, R.id.btnScan,
            R.id.tv_pick_pic})
    public void onClick(View view) {
        // Maps each mode button to a selectScanMode code: express 0, evidence 1, NFC 2, material
        // 3, scan 4.
        switch (view.getId()) {
            case R.id.btnExpress:
                selectScanMode(0);
                break;
            case R.id.btnNfc:
                selectScanMode(2);
                break;
            case R.id.btnMaterial:
                selectScanMode(3);
                break;
            case R.id.btnEvidence:
                selectScanMode(1);
                break;
            case R.id.btnScan:
                selectScanMode(4);
                break;
            case R.id.tvCancel:
            case R.id.iv_back:
            case R.id.iv_back_top:
                finish();
                break;
            case R.id.tvInput:
                // The prompt and its empty-input toast both go through replacePlaceholder, so they
                // follow the current label; input is capped at 30 characters.
                InputDialog dlg = new InputDialog(getActivity(), replacePlaceholder("请输入运单号码：", scanContentName))
                        .setInput("", "请输入数字或字母").setConfirmColor(Colors.primaryColor())
                        .setMaxLength(30, "不得超过30字符")
                        .setPositiveButton(null, (d, w) -> onManualInputConfirmed(d, w));
                // The dismiss listener runs on cancel too, so scanning always restarts when the
                // dialog closes.
                dlg.setOnDismissListener(dialog -> onManualInputDismissed(dialog));
                dlg.show();
                break;
            case R.id.tv_pick_pic:
                // The picker opens only after storage permission is granted, in
                // onRequestPermissionsResult.
                PermissionUtils.request(getActivity(), REQUEST_PICK_PICTURE, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            default:
                break;
        }
    }

    /**
     * An empty entry shows a toast and returns, so the dialog is not closed and no search is made.
     */
    private void onManualInputConfirmed(DialogInterface dialog, int which) {
        InputDialog dlg = (InputDialog) dialog;
        String content = dlg.getInputText();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(replacePlaceholder("请输入运单号码", scanContentName));
            return;
        }
        searchCaseByCode(content);
    }

    /**
     * Replaces every waybill-number label in s; for example, with replace set to the
     * evidence-number label, the input prompt becomes the same sentence asking for the evidence
     * number, and a null on either side returns s unchanged.
     */
    private String replacePlaceholder(String s, String replace) {
        return s != null && replace != null ? s.replace("运单号码", replace) : s;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PICK_PICTURE:
                // On denial the picker is not opened and the user is told to enable the permission
                // in settings.
                if (!PermissionUtils.isGranted(permissions, grantResults)) {
                    ToastUtils.show("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
                    break;
                }
                startActivityForResult(new Intent(Intent.ACTION_PICK, null)
                        .setType("image/*"), REQUEST_PICK_PICTURE);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent is ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PICTURE:
                String path = ImageUtils.getImagePath(getActivity(), data);
                // The chosen image is decoded with the same scanner, and a good result goes
                // through handleScanResult, so the handlingResult guard also applies here.
                scanView.decodeBitmap(ImageUtils.loadBitmap(path), new ScanView.ScanListener() {
                    @Override
                    public void onScanResult(boolean error, String content) {
                        if (error) {
                            // Shows the decoder's own error text when there is one, or a generic
                            // failure message otherwise.
                            ToastUtils.show(content != null ? content : "识别失败");
                            return;
                        }
                        handleScanResult(content);
                    }
                });
        }
    }


    /**
     * Modes 0 to 2 set the label and search type for waybill, evidence number and electronic seal;
     * 3 is material upload and 4 is general scanning.
     */
    private void selectScanMode(int mode) {
        switch (mode) {
            case 0:
                titleTagText.setText("快速进入案件");
                scanContentName = "运单号码";
                showScanPrompt("当运单号码和您当前正在取证中的案件运单号码相同时，可以直接进入对应案件。", "手动输入运单号码", "运单号码");
                break;
            case 1:
                titleTagText.setText("快速进入案件");
                scanContentName = "证物编号";
                showScanPrompt("当证物编号和案件中的证物编号相同时，可以直接进入对应案件。", "手动输入证物编号", "证物编号");
                break;
            case 2:
                titleTagText.setText("快速进入案件");
                scanContentName = "封签外码";
                // The label here is the seal outer code, but the search type is the
                // electronic-seal value that makes searchCase get the extra "sign" argument.
                showScanPrompt("当电子封签外码和案件中的电子封签外码相同时，可以直接进入对应案件。", "手动输入封签外码", "电子封签");
                break;
            case 3:
                // Material mode hides the prompt and manual input and leaves varType as it was.
                ActivityNavigator.setVisibility(tvTitle, View.GONE);
                tvInput.setVisibility(View.GONE);
                break;
            case 4:
                titleTagText.setText("扫码");
                ActivityNavigator.setVisibility(tvTitle, View.VISIBLE);
                // General mode lists the code kinds that handleParamCodeResult routes, and hides
                // manual input.
                tvTitle.setText("对准登录二维码、卷宗编码、会议签到、固定资产");
                tvInput.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Shows the hint title and manual-input button, and sets the search type that later lookups
     * send.
     */
    private void showScanPrompt(String title, String button, String varType) {
        ActivityNavigator.setVisibility(tvTitle, View.VISIBLE);
        tvInput.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvInput.setText(button);
        this.varType = varType;
    }


    private void resetScanning(){
        // The flag is cleared before the preview restarts, so the first new frame is accepted.
        handlingResult = false;
        scanView.restartPreview();
    }


    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the lifecycle on to the scanner so the camera opens on resume and is released on
        // pause.
        scanView.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.onPause();
    }

    @Override
    public void onDestroy() {
        // Null checks cover teardown when the bound views were never set.
        if(viewfinderView != null){
            viewfinderView.recycle();
        }
        if(scanView != null){
            scanView.onUserActivity();
        }
        super.onDestroy();
    }


    /**
     * Asks the server what kind of code the text is, then opens the page that matches the returned
     * parameterCode.
     */
    private void handleParamCodeResult(String content) {
        Logger.d("qr code : ", content);
        HttpClient.create(ApiService.class).parseQrParams(content)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject d) {
                        String type = ResponseObserver.getString(d, "parameterCode");
                        switch (type) {
                            case "appLogin":
                                int index = content.lastIndexOf('/');
                                String url = content.substring(index + 1);
                                String ticket = ResponseObserver.getString(d, "ticket");
                                Map<String, Object> param = new HashMap<>();
                                param.put("id", url);
                                param.put("ticket", ticket);
                                param.put("name", App.getCurrentUser().getPersonName());
                                PageRouter.open(getActivity(), "pclogin", param);
                                finish();
                                break;
                            // Notary codes make a second request in openAcceptDetail to resolve
                            // the file id.
                            case "NOTARY_CODE":
                                openAcceptDetail(content);
                                break;
                            // Electronic-seal codes only close the scanner.
                            case "ELECTRONIC_SEAL":
                                //封签
                                finish();
                                break;
                            case "OA_GDZC_DETAIL":
                                // Expects "<payload>,gdzc"; split[0] is the encrypted payload,
                                // which is decrypted and then has the current user id appended as
                                // a query parameter.
                                if (!TextUtils.isEmpty(content) && content.endsWith(",gdzc")) {
                                    String[] split = content.split(",gdzc");
                                    String decryptData = null;
                                    try {
                                        // A decryption failure is only printed, and the flow goes
                                        // on with a null decryptData.
                                        decryptData = CryptoUtils.decrypt(split[0]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.d("FixedAssetsDetailPage  decryptData : ", decryptData);
                                    decryptData += "&userId=" + App.getCurrentUser().id;
                                    param = new HashMap<>();
                                    param.put("url", (decryptData));
                                    PageRouter.open(getActivity(), "fixedAssetsDetailPage", param);
                                    finish();
                                }
                                break;
                            //电子证照
                            case "VERIFICATION_CERTIFICATE":
                                new WebActivity.Build(content, "").show(getActivity());
                                finish();
                            // Sign-in codes use the same layout with a ",sign" suffix; text
                            // without that suffix returns without closing.
                            case "OA_SIGN_IN":
                                if (TextUtils.isEmpty(content) || !content.endsWith(",sign")) {
                                    return;
                                }
                                String[] split = content.split(",sign");
                                String decryptData = null;
                                try {
                                    decryptData = CryptoUtils.decrypt(split[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Logger.d("OA_SIGN_IN  decryptData : ", decryptData);
                                decryptData += "userId=" + App.getCurrentUser().id;
                                param = new HashMap<>();
                                param.put("url", decryptData);
                                PageRouter.open(getActivity(), "signapp", param);
                                finish();
                                break;
                            // Any other parameter code opens the raw text in the in-app web page.
                            default:
                                new WebActivity.Build(content, "").show(getActivity());
                                finish();
                                break;
                        }
                    }

                    // Runs after every outcome, so scanning restarts when the result does not
                    // close the activity.
                    @Override
                    public void onFinish() {
                        resetScanning();
                    }
                });

    }


    //打开查询界面
    private void openAcceptDetail(String qrcode) {
        showLoading();
        HttpClient.create(ApiService.class).findAcceptFile(qrcode)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onFailure(int code, String msg, JsonObject response) {
                        super.onFailure(code, msg, response);
                        // Code -1 gets a fixed retry message, any other non-zero code shows the
                        // server message, and 0 shows nothing extra.
                        if (code == -1) {
                            ToastUtils.show("未能识别到正确编码，请重试");
                        } else if (code != 0) {
                            ToastUtils.show(msg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject d) {
                        // A success with no body is reported as no data, and the activity stays
                        // open.
                        if (d == null) {
                            ToastUtils.show("没有数据");
                            hideLoading();
                            return;
                        }
                        String id = ResponseObserver.getString(d, "id");
                        Map<String, Object> param = new HashMap<>();
                        param.put("notaryFileId", id);
                        PageRouter.open(getActivity(), "acceptdetail", param);
                        hideLoading();
                        finish();
                    }

                    // Loading is hidden again here, so it is cleared even on failure paths that do
                    // not hide it themselves.
                    @Override
                    public void onFinish() {
                        hideLoading();
                        resetScanning();
                    }
                });
    }


    /**
     * Checks the notary code's URL, fetches the notary record, checks expiry and organisation,
     * then runs the action for the current scan type.
     */
    private void verifyNotaryQr(String content) {
        if (!isNotaryQrUrl(content)) {
            return;
        }
        showLoading(getString(R.string.loading));
        CaseApi caseApi = ApiClient.create(CaseApi.class);
        caseApi.checkNotaryQr(content)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject d) {
                        hideLoading();
                        // A missing notaryInfo or expirationDate gives 0, and 0 counts as expired;
                        // the dialog title tells a missing record apart from a past expiry.
                        JsonObject notaryInfo = d == null ? null : d.getAsJsonObject("notaryInfo");
                        String responseOrgId = notaryInfo == null ? null : ResponseObserver.getString(notaryInfo, "orgId");
                        JsonElement e = notaryInfo == null ? null : ResponseObserver.getElement(notaryInfo, "expirationDate");
                        long expirationDate = e != null ? e.getAsLong() : 0;
                        // expirationDate is compared with System.currentTimeMillis, so it is read
                        // as epoch milliseconds.
                        if (expirationDate == 0 || System.currentTimeMillis() > expirationDate) { //过期时间
                            hideLoading();
                            new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                                    .setCancelable(false).setTitle(notaryInfo == null ? "二维码已失效" : "二维码已过期")
                                    .setMessage("请向值班公证员获取新生成的二维码")
                                    .setNegativeButton(null, null)
                                    .show(getActivity());
                            return;
                        }
                        // A null caseOrgId skips the organisation match, so a notary from any
                        // organisation passes.
                        if (caseOrgId == null || caseOrgId.equals(responseOrgId)) {
                            //本案件
                            int type = scanType;
                            // Any scan type not listed explicitly falls to the default branch and
                            // saves the notary to the case variable.
                            switch (type) {
                                case SCAN_TYPE_VAR_VALUE://验证公证员码
                                default:
                                    saveNotaryToCaseVar(ResponseObserver.getString(notaryInfo, "notaryId"), ResponseObserver.getString(notaryInfo, "notaryName"));
                                    break;
                                case SCAN_TYPE_CASE_ORG://添加至公证处员工
                                    addNotaryStaff(ResponseObserver.getString(notaryInfo, "notaryId"));
                                    break;
                                case SCAN_TYPE_ORDER: //添加公证合作单
                                    addNotaryToOrder(ResponseObserver.getString(notaryInfo, "notaryId"));
                                    break;
                            }
                        } else {
                            //非本处案件
                            new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                                    .setMessage("该公证员所属公证处与当前案件存证公证处不一致")
                                    .setNegativeButton(null, null)
                                    .show(getActivity());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        resetScanning();
                    }

                    // Errors show the server message in a dialog; onFinish then restarts scanning.
                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                                .setCancelable(false).setTitle("提示")
                                .setMessage(msg)
                                .setNegativeButton(null, null)
                                .show(getActivity());
                    }

                });
    }

    private boolean isNotaryQrUrl(String content) {
        // Needs an http(s) address that contains the notary-info path; anything else shows an
        // error dialog and resumes scanning.
        if (content != null && content.startsWith("http") && content.contains("/notaryQrcode/findNotaryInfoById.action")) {
            return true;
        }
        new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                .setCancelable(false).setTitle("二维码错误")
                .setMessage("当前二维码不属于当前公证处或非验证二维码，请扫描正确的二维码")
                .setNegativeButton(null, null)
                .show(getActivity());
        resetScanning();
        return false;
    }


    /**
     * The second argument receives the notary's name from verifyNotaryQr; it becomes the
     * variable's display value and appears in the toast.
     */
    private void saveNotaryToCaseVar(String notaryId, String varId) {
        Intent existingIntent = getIntent();
        String caseVarValueId = existingIntent.getStringExtra("caseVarId");
        String caseId = existingIntent.getStringExtra("caseId");
        String flowId = existingIntent.getStringExtra("flowId");
        // Positions default to -1 when the intent came from somewhere other than
        // buildCaseVarIntent.
        int groupPos = getIntent().getIntExtra("groupPosition", -1);
        int varPos = getIntent().getIntExtra("position", -1);
        CaseVarValueBean caseVarValueBean = new CaseVarValueBean(caseVarValueId, null);
        caseVarValueBean.isAddValue = false;
        caseVarValueBean.varValue = varId;
        caseVarValueBean.caseId = caseId;
        caseVarValueBean.flowId = flowId;
        caseVarValueBean.varType = "notary_qrcode";

        ArrayList<CaseVarValueBean> caseList = new ArrayList<>();
        caseList.add(caseVarValueBean);
        // The update payload is built before the request and sent to listeners only on success, as
        // EventBus event 21.
        JsonObject updateResult = new JsonObject();
        updateResult.addProperty("groupPosition", groupPos);
        updateResult.addProperty("position", varPos);
        updateResult.addProperty("updatedCaseVarValueBean", new Gson().toJson(caseList));
        // The server call sends only the variable id and the notary id; the bean built above goes
        // only to listeners.
        ApiClient.create(CaseApi.class)
                .updateCaseVar(caseVarValueId, notaryId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject d) {
                        EventBus.getInstance().post(21, updateResult);
                        ToastUtils.show(String.format("已记录公证员%s的信息", varId));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }


    /**
     * Adds the notary to the case given by the caseId extra, then returns RESULT_OK to the caller
     * and closes.
     */
    private void addNotaryStaff(String notaryId) {
        String caseId = getIntent().getStringExtra("caseId");
        ApiClient.create(CaseApi.class).addNotaryStaff(notaryId, caseId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject d) {
                ToastUtils.show("添加公证人员成功");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }


    private void addNotaryToOrder(String notaryId) {
        showLoading(getString(R.string.loading));
        // The order id defaults to 0 when the extra is missing.
        long orderId = getIntent().getLongExtra("orderId", 0);
        showLoading(getString(R.string.loading));
        NfcApi nfcApi = ApiClient.create(NfcApi.class);
        nfcApi.addOrderNotary(orderId, notaryId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onError(int code, String msg) {
                hideLoading();
                super.onError(code, msg);
            }

            @Override
            public void onSuccess(Object d) {
                hideLoading();
                ToastUtils.show("添加公证人员成功");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }


    /**
     * Static so other screens can bind a notary without this activity; the callback runs only on
     * success.
     */
    public static void bindNotaryToCaseVar(String notaryId, String varId, Runnable callback) {
        ApiClient.create(CaseApi.class).updateCaseVar(varId, notaryId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject d) {
                callback.run();
            }
        });
    }


    public static void startScanForCase(Activity context, boolean checkCase, int requestCode) {
        startScan(context, null, checkCase, requestCode);
    }


    /**
     * The boolean picks only between check-case and plain mode; a null scanContentName keeps the
     * default labels.
     */
    public static void startScan(Activity context, String scanContentName, boolean checkCase, int requestCode) {
        Intent intent = new Intent(context, QrCodeRecognitionActivity.class);
        intent.putExtra("scanContentName", scanContentName);
        intent.putExtra("scanType", checkCase ? SCAN_TYPE_CHECK_CASE : SCAN_TYPE_PLAIN);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Launches from a fragment so that fragment's onActivityResult receives the result; orderId is
     * put as a long to match getLongExtra.
     */
    public static void startScanForOrder(Fragment fragment, long orderId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), QrCodeRecognitionActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("scanType", SCAN_TYPE_ORDER);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Carries the case-variable id, the case, flow and organisation ids, and the list positions
     * that saveNotaryToCaseVar reads back and echoes in its event.
     */
    public static Intent buildCaseVarIntent(Context context, String caseVarId, String caseId, String flowId, String caseOrgId, int groupPosition, int position) {
        Intent intent = new Intent(context, QrCodeRecognitionActivity.class);
        intent.putExtra("caseVarId", caseVarId);
        intent.putExtra("caseId", caseId);
        intent.putExtra("flowId", flowId);
        intent.putExtra("caseOrgId", caseOrgId);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("position", position);
        intent.putExtra("scanType", SCAN_TYPE_VAR_VALUE);
        return intent;
    }


    /**
     * Staff mode needs caseId for addNotaryStaff and caseOrgId for the organisation check.
     */
    public static Intent buildCaseIntent(Context context, String caseId, String caseOrgId) {
        Intent intent = new Intent(context, QrCodeRecognitionActivity.class);
        intent.putExtra("caseId", caseId);
        intent.putExtra("caseOrgId", caseOrgId);
        intent.putExtra("scanType", SCAN_TYPE_CASE_ORG);
        return intent;
    }

}
