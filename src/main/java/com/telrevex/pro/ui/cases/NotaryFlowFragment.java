/*
 * Drives a notary's step of a case flow inside the case evidence screen. The user picks evidence
 * items waiting for audit, approves or refuses them in one request, finishes or reopens the flow,
 * and generates or views the on-site information record. The selection lives in selectedIds:
 * onEvidChecked, the select-all box and onEvent update it, and bindEvidItem reads it back so that
 * rebinding keeps the check marks. Clicks arrive through onClick, which opens confirmation dialogs
 * whose callbacks reach submitAudit, resetFlowToDoing or assignNotary. On success these either
 * refresh the list or reload the case in the host activity.
 */
package com.telrevex.pro.ui.cases;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.house.PresenceRecordActivity;

import core.app.dialog.DialogBuilder;
import com.core.dialog.InputDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lib.util.ActivityNavigator;

import common.util.ToastUtils;
import support.evid.EvidItemView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotaryFlowFragment extends FlowFragment {

    @BindView(R.id.btn_select_all)
    public CheckBox mCheckBox;
    @BindView(R.id.generateSign)
    public TextView btnGenerateSign;
    @BindView(R.id.previewSign)
    public TextView btnPreviewSign;
    /**
     * 选中的证据
     */
    public Set<String> selectedIds = new HashSet<>();

    @Override
    public boolean isFlowFinished() {
        // Returns false unconditionally, whatever the flow state.
        return false;
    }

    /**
     * Reads the refusal text from the dialog; it may be empty because the input is marked not
     * required.
     */
    private void onRefuseConfirmed(InputDialog dialog, DialogInterface dialogInterface, int x) {
        String reason = dialog.getInputText(); // 不通过原因
        submitAudit(false, reason);
    }

    private void onApproveConfirmed(DialogInterface dialogInterface, int x) {
        submitAudit(true, "");
    }

    /**
     * The join puts a comma before every id, and substring(1) drops the leading one, so ids {a, b}
     * become ",a,b" and then "a,b". At least one id is needed, which the btn_ok and btn_refuse
     * branches check before opening their dialogs. The loading indicator spans from onStart to
     * onFinish.
     */
    private void submitAudit(boolean isPass, String unPassReason) {
        CaseBean caseBean = getCaseActivity().caseBean;
        StringBuilder evidIds = new StringBuilder();
        for (String evidId : selectedIds) {
            evidIds.append(',').append(evidId);
        }
        ApiClient.create(NfcApi.class)
                .auditEvid(caseBean.caseId, evidIds.substring(1), 2,
                        App.getCurrentUser().notaryCaseNotaryId, isPass,
                        unPassReason)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show(isPass ? "审核通过，可到证据列表查看" : "审核拒绝成功");
                        // The selection is cleared before the refresh so that reloaded rows bind
                        // unchecked.
                        selectedIds.clear();
                        mFreshLayout.startRefresh();
                    }

                    @Override
                    public void onFinish() {
                        NotaryFlowFragment.this.hideLoading();
                    }

                    @Override
                    public void onStart() {
                        NotaryFlowFragment.this.showLoading("请稍候。。。");
                    }
                });
    }

    @Override
    public void onLoadError() {
        // After a failed load the generate and preview buttons are recomputed from the current
        // flow info.
        updateSignButtons();
    }

    /**
     * Sends status 3 for the current flow and, on success, asks the host activity to reload the
     * whole case.
     */
    private void resetFlowToDoing() {
        CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
        String flowId = flowInfo.id;
        String caseId = getCaseActivity().caseBean.caseId;
        ApiClient.create(CaseApi.class)
                .updateFlowStatus(caseId, flowId, 3)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show("流程置为进行中");
                        getCaseActivity().loadCaseData();
                    }
                });
    }

    private void updateSelectAllState() {
        // The null check covers calls made while the views are not bound. The box is checked only
        // when something is selected and the selection size equals the adapter's item count: 3 of
        // 3 checks it, 0 of 0 does not.
        if (null != mCheckBox) {
            mCheckBox.setChecked(selectedIds.size() > 0 &&
                    selectedIds.size() == adapter.getItemCount());
        }
    }

    /**
     * 更新是否显示现场生成/预览按钮
     */
    private void updateSignButtons() {
        // Hides the generate button for non-notary users, when no flow info is loaded, or while
        // the select-all checkbox's parent is visible, and returns early without touching the
        // preview button. Otherwise generate follows showSignSiteRecordBtn, and the preview flag
        // both shows the preview button and switches the generate label between its two texts.
        CaseFlowBean.FlowInfo info = getFlowInfo();
        boolean isProgMode = ((View) mCheckBox.getParent()).getVisibility() == View.VISIBLE;
        if (!App.isNotary() || null == info || isProgMode) {
            ActivityNavigator.setVisibility(btnGenerateSign, View.GONE);
            return;
        }

        ActivityNavigator.setVisibility(btnGenerateSign, info.showSignSiteRecordBtn() ?
                View.VISIBLE : View.GONE);
        if (info.showPreviewSignSiteRecordBtn()) {
            btnPreviewSign.setVisibility(View.VISIBLE);
            btnGenerateSign.setText("生成现场信息记录");
        } else {
            btnPreviewSign.setVisibility(View.GONE);
            btnGenerateSign.setText("查看现场信息记录");
        }
    }

    private void showFinishFlow() {
        CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
        String flowId = flowInfo.id;
        String caseId = getCaseActivity().caseBean.caseId;
        ApiClient.create(NfcApi.class)
                .getFinishInfo(caseId, flowId, App.getCurrentUser().notaryCaseNotaryId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // popType arrives as a number and is truncated to int; it selects both the
                        // tip text and the dialog's positive action.
                        int type = (int) getDouble(response, "popType");
                        JsonArray buyers = response.has("caseUserBuyer")
                                ? response.get("caseUserBuyer").getAsJsonArray() : null;
                        StringBuilder buyerNames = new StringBuilder();
                        // Each buyer name is prefixed with the enumeration comma, and substring(1)
                        // removes the first one: ["A","B"] gives "、A、B" and then "A、B". With no
                        // buyers the string stays empty.
                        if (null != buyers && buyers.size() > 0) {
                            for (JsonElement buyer : buyers) {
                                buyerNames.append("、").append(buyer.getAsString());
                            }
                        }
                        showFinishTips(type, buyerNames.length() > 0 ? buyerNames.substring
                                (1) : buyerNames.toString());
                    }

                    private void showFinishTips(int flowType, String buyers) {
                        StringBuilder sb = new StringBuilder();
                        if (!TextUtils.isEmpty(buyers)) {
                            // Names are HTML-escaped because the message is rendered with
                            // Html.fromHtml.
                            sb.append("当前案件购买人：<font color='#0079FE'>").append(TextUtils.htmlEncode(buyers))
                                    .append("</font><br>");
                        }
                        // flowType is 1-based, so popType 1 reads index 0 of flow_finish_tips and
                        // 3 reads index 2. A value of 0, or one beyond the array length, throws.
                        sb.append(getResources().getStringArray(R.array.flow_finish_tips)[flowType - 1]);
                        DialogBuilder builder = new DialogBuilder()
                                .setLayout(R.layout.dialog_sign_layout)
                                .setStyle(R.style.DialogTranslucent)
                                .setCancelable(false)
                                .setTitle("流程取证完成提示")
                                .setMessage(Html.fromHtml(sb.toString()));
                        // Type 2 opens case detail through start, type 3 opens it through
                        // newIntent with 0 and true, and any other type ends the flow through
                        // assignNotary.
                        if (flowType == 2) {
                            // 案件标记
                            builder.setPositiveButton("去标记", (dialog, which) -> {
                                CaseEvidActivity caseEvidActivity = getCaseActivity();
                                CaseDetailActivity.start(caseEvidActivity,
                                        caseEvidActivity.caseBean);
                            });
                        } else if (flowType == 3) {
                            // 邀请购买人
                            builder.setPositiveButton("去邀请", (dialog, which) -> {
                                CaseEvidActivity caseEvidActivity = getCaseActivity();
                                Intent intent = CaseDetailActivity.newIntent(caseEvidActivity,
                                        caseEvidActivity.caseBean, 0, true);
                                caseEvidActivity.startActivity(intent);
                            });
                        } else {
                            // 流程取证完成
                            builder.setPositiveButton("流程结束", (dialog, which) -> doAssignNotary(NotaryFlowFragment.this));
                        }
                        builder.show(getActivity());
                    }
                });
    }


    /**
     * Finishes the flow on the server for the current user's notary id, then reloads the case in
     * the host activity.
     */
    private void assignNotary() {
        CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
        String flowId = flowInfo.id;
        String caseId = getCaseActivity().caseBean.caseId;
        ApiClient.create(NfcApi.class)
                .finishFlow(caseId, flowId, App.getCurrentUser().notaryCaseNotaryId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        getCaseActivity().loadCaseData();
                    }
                });
    }

    private void generateSceneLog() {
        CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
        String flowId = flowInfo.id;
        String caseId = getCaseActivity().caseBean.caseId;
        // While the request runs, preview is hidden and generate is disabled so the record cannot
        // be requested twice; onFinish re-enables generate however the call ended.
        btnPreviewSign.setVisibility(View.GONE);
        btnGenerateSign.setText("正在生成中...");
        btnGenerateSign.setEnabled(false);
        ApiClient.create(NfcApi.class)
                .generateSceneLog(flowId, caseId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // On success the flow info is fetched again and marked as generated before
                        // the record opens in non-preview mode.
                        CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
                        flowInfo.setSceneLogHaveGenerate();
                        openPresenceRecordFor(NotaryFlowFragment.this,
                                flowInfo,
                                getCaseActivity().caseBean.caseName,
                                false);
                        btnGenerateSign.setText("查看现场信息记录");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // On error both buttons return to their pre-generation state so the user
                        // can retry.
                        btnPreviewSign.setVisibility(View.VISIBLE);
                        btnGenerateSign.setText("生成现场信息记录");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnGenerateSign.setEnabled(true);
                    }
                });
    }

    @Override
    public void bindEvidItem(EvidItemView evidHolder, EvidBean bean, int position,
                     int viewId) {
        // Only waiting items are checkable, and only when saved to the server. The checked state
        // is restored from selectedIds so that recycled rows keep the user's choice.
        if (viewId == R.id.item_wait) {
            evidHolder.bindCheckable(bean, bean.isSaveToServer(), position, bean.isSaveToServer());
            evidHolder.setChecked(selectedIds.contains(bean.evidId));
        } else {
            evidHolder.bind(bean, false, position);
        }
    }

    @Override
    public void bindEvidList(EvidItemView gridItem, List<EvidBean> data, int position, int viewType) {
        EvidBean bean = data.get(position);
        bindEvidItem(gridItem, bean, position, viewType);
    }

    @Override
    public void onEvidChecked(EvidBean evidBean, boolean isChecked, int position) {
        // An unchecked item or an unsaved one is removed, so this path never leaves an unsaved id
        // in selectedIds.
        if (isChecked && evidBean.isSaveToServer()) {
            selectedIds.add(evidBean.evidId);
        } else {
            selectedIds.remove(evidBean.evidId);
        }
        updateSelectAllState();
    }

    @Override
    public void onEvent(int action, Object data) {
        // Action 40 carrying an EvidBean drops that evidence from the selection before the parent
        // handles the event.
        if (action == 40 && data instanceof EvidBean) {
            selectedIds.remove(((EvidBean) data).evidId);
            updateSelectAllState();
        }
        super.onEvent(action, data);
    }

    @Override
    @OnClick({R.id.btn_refuse, R.id.btn_ok, R.id.btn_finish, R.id.btn_select_all, R.id.generateSign, R.id.previewSign})
    public void onClick(View v) {
        // The parent handles the click first. The cases here cover this fragment's buttons and the
        // item_wait, item_evid and item_info views, which show or hide the select-all checkbox.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_select_all:
                // The checkbox has already toggled by the time onClick runs, so a checked state
                // means select all.
                if (mCheckBox.isChecked()) {
                    // 全选
                    for (EvidBean evidBean : waitAuditList) {
                        if (evidBean.isSaveToServer()) {
                            selectedIds.add(evidBean.evidId);
                        }
                    }
                } else {
                    selectedIds.clear();
                }
                // A full rebind makes every row read the new selectedIds through bindEvidItem.
                adapter.notifyDataSetChanged();
                break;
            case R.id.item_wait:
                ActivityNavigator.setVisibility(mCheckBox, View.VISIBLE);
                updateSignButtons();
                break;
            case R.id.item_evid:
            case R.id.item_info:
                ActivityNavigator.setVisibility(mCheckBox, View.GONE);
                updateSignButtons();
                break;

            case R.id.btn_finish: {
                CaseFlowBean.FlowInfo info = getFlowInfo();
                // Finish takes priority over reset when the flow info allows both.
                if (info.showFinishButton()) {
                    showFinishFlow();
                } else if (info.showDoingButton()) {
                    showResetDialog();
                }
                break;
            }

            case R.id.btn_ok: {  // 审核通过
                if (selectedIds.isEmpty()) {
                    ToastUtils.show("请选择审核证据");
                    return;
                }
                // Confirming approves the selection with an empty reason.
                new DialogBuilder()
                        .setLayout(R.layout.dialog_sign_layout)
                        .setStyle(R.style.DialogTranslucent)
                        .setCancelable(false)
                        .setTitle("审核通过提示")
                        .setMessage("您确定将所选证据审核通过？证据审核通过后，将加入到证据列表。")
                        .setPositiveButton(null, (dialogInterface, x) -> onApproveConfirmed(dialogInterface, x))
                        .show(getActivity());
                break;
            }
            case R.id.btn_refuse: { // 审核拒绝
                if (selectedIds.isEmpty()) {
                    ToastUtils.show("请选择审核证据");
                    return;
                }
                // The refusal reason is optional and capped at 30 characters; confirming passes
                // the dialog's text to submitAudit.
                final InputDialog dialog = new InputDialog(getActivity(),
                        "不通过提示\n\n审核不通过后，该文件将只保留申请记录");
                dialog.setInput("", "请输入不通过理由，非必填，限30汉字");
                dialog.setMultiLine(true);
                dialog.setMaxLength(30, "不能超过30字");
                dialog.setRequired(false);
                dialog.setPositiveButton(null, (dialog1, which) -> onRefuseConfirmed(dialog, dialog1, which));
                dialog.show();
                break;
            }

            // previewSign has no break and shares the generateSign block; the two differ only
            // through v.getId().
            case R.id.previewSign:
                // 预览
            case R.id.generateSign: {
                // 生成
                CaseBean caseBean = getCaseActivity().caseBean;
                CaseFlowBean.FlowInfo info = getFlowInfo();
                if (null == caseBean || null == info) {
                    return;
                }
                // Clicking generate while the preview flag is set starts generation. Every other
                // case opens the existing record, in preview mode only for previewSign.
                if (R.id.generateSign == v.getId()
                        && info.showPreviewSignSiteRecordBtn()) {
                    // 需要生成
                    generateSceneLog();
                    return;
                }
                boolean isPreview = R.id.previewSign == v.getId();
                // 预览或者查看，仅仅查看已生成的
                openPresenceRecord(info, caseBean.caseName, isPreview);
                break;
            }
        }
    }

    /**
     * 打开现场信息记录界面
     */
    private void openPresenceRecord(CaseFlowBean.FlowInfo
                                            flowInfo, String caseName, boolean isPreview) {
        // For example, case "A" and flow "B" give "A-B-" followed by the fixed suffix.
        String title = String.format("%s-%s-现场信息记录",
                caseName, flowInfo.flowName);
        PresenceRecordActivity.start(this, flowInfo.id, flowInfo
                .caseId, title, isPreview, 1);
    }

    /**
     * 显示重置流程状态对话框
     */
    private void showResetDialog() {
        // 询问框
        new DialogBuilder()
                .setLayout(R.layout.dialog_sign_layout)
                .setStyle(R.style.DialogTranslucent)
                .setCancelable(false)
                .setTitle("操作提醒")
                .setMessage("是否将该流程重置为进行中？")
                .setPositiveButton(null, (dialog, which) -> onResetConfirmed(dialog,which))
                .show(getActivity());
    }

    /**
     * The dialog and button arguments are ignored; confirming always resets the flow.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        resetFlowToDoing();
    }

    /**
     * Lets the finish dialog's lambda reach the private assignNotary through an explicit fragment
     * reference, as openPresenceRecordFor does for the generation observer.
     */
    public static void doAssignNotary(NotaryFlowFragment fragment) {
        fragment.assignNotary();
    }

    public static void openPresenceRecordFor(NotaryFlowFragment fragment,
                                             CaseFlowBean.FlowInfo flowInfo, String caseName,
                                             boolean isPreview) {
        fragment.openPresenceRecord(flowInfo, caseName, isPreview);
    }
}
