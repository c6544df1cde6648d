/*
 * Shows one case's details and lets the user rename it, edit its remark, keep it forever, delete
 * it, open its guide page or leave it. The case comes from the hosting CaseDetailActivity in
 * onAttachContext, which sets caseId and the two user ids that onViewCreated uses to set button
 * visibility before the server detail is fetched. loadCaseDetail fills the fields and then decides
 * whether the delete button appears. A successful rename updates CaseCache and posts event 1,
 * which onEvent turns back into the name field's text. Leaving a case either sends quitCase with a
 * typed reason or, for notary users, calls withdraw after a confirmation dialog.
 */
package com.telrevex.pro.ui.cases;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.web.WebActivity;

import core.app.dialog.DialogBuilder;
import com.core.dialog.InputDialog;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import com.app.common.EventBus;
import core.app.ui.base.BaseFragment;
import core.app.ui.fragment.cases.CaseOperationHelper;
import com.lib.util.ActivityNavigator;

import common.util.ToastUtils;
import common.util.CaseCache;
import common.util.UiUtils;

//案件详情
public class CaseDetailFragment extends BaseFragment {
    @BindView(R.id.case_no)
    public TextView mCaseNo;
    @BindView(R.id.account)
    public TextView mAccount;
    @BindView(R.id.case_name)
    public EditText mCaseName;
    @BindView(R.id.case_type)
    public TextView mCaseType;
    @BindView(R.id.case_second_type)
    public TextView mCaseSecondType;
    @BindView(R.id.case_url)
    public TextView mCaseUrl;
    @BindView(R.id.case_remark)
    public EditText mCaseRemark;
    @BindView(R.id.org_name)
    public TextView mOrgName;
    @BindView(R.id.btn_exit)
    public View btnExit;
    @BindView(R.id.btn_save)
    public View btnSave;
    @BindView(R.id.btn_delete)
    public View btnDelete;

    /**
     * Copied from the activity's caseBean in onAttachContext; it stays null if the host is not a
     * CaseDetailActivity or its bean is null, and the detail, rename, quit and withdraw requests
     * then pass null as the case id.
     */
    public String caseId;
    /**
     * Owner and sub-user ids, compared with the current user to decide creator status and whether
     * the case was applied for on a sub-user's behalf.
     */
    public String storageUserId;
    public String sonUserId;
    public CaseBean caseBean;

    @Override
    public int getLayoutId() {
        return R.layout.case_detail_fragment;
    }

    @Override
    public void onAttachContext(Context context) {
        if (context instanceof CaseDetailActivity) {
            caseBean = ((CaseDetailActivity) context).caseBean;
            // An early return leaves caseId and both user ids null, matching the null caseBean.
            if (caseBean == null) return;
            caseId = caseBean.caseId;
            storageUserId = caseBean.storageUserId;
            sonUserId = caseBean.sonUserId;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Decided from the bean held at attach time, not the later server copy; with no current
        // user this is false, so the exit button is shown.
        boolean isCreator = App.getCurrentUser() != null && App.getCurrentUser().isCaseCreator(storageUserId, sonUserId);
        boolean canModifyName = caseBean != null && caseBean.canChangeCaseName();

        btnExit.setVisibility(isCreator ? View.GONE : View.VISIBLE);
        // Hiding btnSave's parent removes the whole save row, not just the button, and disabling
        // both fields stops edits that could never be saved.
        if (!canModifyName) {
            ((View) (btnSave.getParent())).setVisibility(View.GONE);
            mCaseName.setEnabled(false);
            mCaseRemark.setEnabled(false);
        }
        bindViews();
        loadCaseDetail();
    }

    /**
     * One handler for every clickable id; the two row layouts only focus their field and put the
     * cursor at its end, so a tap anywhere on the row starts editing.
     */
    @OnClick({R.id.layout_name, R.id.layout_remark, R.id.btn_save_ever, R.id.btn_delete, R.id.btn_save, R.id.case_url, R.id.btn_exit})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.layout_remark:
                UiUtils.showSoftInput(getContext(), mCaseRemark);
                mCaseRemark.setSelection(mCaseRemark.length());
                break;
            case R.id.layout_name:
                UiUtils.showSoftInput(getContext(), mCaseName);
                mCaseName.setSelection(mCaseName.length());
                break;
            // Keep-forever and delete both use the activity's current caseBean rather than this
            // fragment's copy, and do nothing under any other host activity.
            case R.id.btn_save_ever:
                if (getActivity() instanceof CaseDetailActivity) {
                    CaseDetailActivity detailActivity = (CaseDetailActivity) getActivity();
                    CaseOperationHelper helper = new CaseOperationHelper(detailActivity, detailActivity.caseBean);
                    helper.saveForever();
                }
                break;
            case R.id.btn_save:
                saveCaseName();
                break;
            case R.id.btn_delete:
                if (getActivity() instanceof CaseDetailActivity) {
                    CaseDetailActivity detailActivity = (CaseDetailActivity) getActivity();
                    CaseOperationHelper helper = new CaseOperationHelper(detailActivity, detailActivity.caseBean);
                    helper.delete();
                }
                break;
            case R.id.case_url:
                // The guide URL is read from the tag set in loadCaseDetail; until that request
                // succeeds the tag is null and the tap does nothing.
                String url = null;
                if (mCaseUrl.getTag() != null) {
                    url = (String) mCaseUrl.getTag();
                }
                if (url != null) new WebActivity.Build(url, "操作指引").show(getActivity());
                break;
            case R.id.btn_exit:
                // Notary users only confirm a withdraw; everyone else must type a required reason,
                // capped at 200 characters, before quitCase is sent.
                if (App.isNotary()) {
                    showExitDialog();
                } else {
                    new InputDialog(getActivity(), "退出案件原因").setInput("", "请输入退出原因，限200字").setMaxLength(200, "退出原因不能超过200字").setRequired(true).setCanCancel(false)
                            .setPositiveButton("确定", this::onExitReasonEntered).setNegativeButton(null, (d, w) -> d.dismiss()).show();
                }
                break;
        }
    }

    private void onExitReasonEntered(DialogInterface dialog, int which) {
        String reason = ((InputDialog) dialog).getInputText();
        // An empty reason keeps the dialog open so the user can retry; otherwise the dialog is
        // dismissed as soon as the request starts, before any response.
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.show("请输入退出原因");
        } else {
            exitCase(reason);
            dialog.dismiss();
        }
    }

    private void showExitDialog() {
        new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent).setCancelable(false).setTitle("退出案件").setMessage("退出案件后，在移动端不可见，在公证处后台取证案件中可见，确定退出案件？")
                .setPositiveButton("退出", this::onExitConfirmed).setNegativeButton("取消", null).show(getActivity());
    }

    /**
     * The button index is ignored; any positive click starts the withdraw.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        withdrawCase();
    }

    @OnLongClick({R.id.case_name, R.id.case_no})
    public boolean onLongCLick(View view) {
        // Long-pressing the case number or name copies its text; returning true marks the long
        // press as consumed.
        UiUtils.copyText((TextView) view, null);
        return true;
    }

    /**
     * Sends the name and remark together, so a rename also saves whatever remark is in its field;
     * an empty name stops before any request, while an empty remark is sent as is.
     */
    private void saveCaseName() {
        final String name = mCaseName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("案件名称不能为空");
            return;
        }
        String remark = mCaseRemark.getText().toString();
        ApiClient.create(CaseApi.class).updateCase(caseId, name, remark).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.show("修改成功");
                CaseCache.updateCaseName(caseId, name);
                // event 1: case name changed, data is {caseId, name}
                EventBus.getInstance().post(1, new String[]{CaseDetailFragment.this.caseId, name});
            }
        });
    }


    /**
     * Only called with the server bean from loadCaseDetail; it never hides the button, so the
     * layout's own visibility holds unless a finished case qualifies.
     */
    private void updateDeleteButton(CaseBean bean) {
        if (bean.isCaseFinish()) {
            boolean isCaseCreator = App.getCurrentUser().isCaseCreator(storageUserId, sonUserId);
            boolean canDeleteEvidence = bean.canDelEvid();
            // Either path shows the button: a creator with evidence-delete rights, or a case with
            // a sub-user whose storage user is the current user. Example: sonUserId "s1" and
            // storageUserId equal to the current userId give isApplyForSon true even without
            // delete rights.
            boolean showDeleteButton = isCaseCreator && canDeleteEvidence;
            // Unlike onViewCreated, App.getCurrentUser() is not null-checked here.
            boolean isApplyForSon = !TextUtils.isEmpty(sonUserId) && TextUtils.equals(storageUserId, App.getCurrentUser().userId);
            if (showDeleteButton || isApplyForSon) {
                btnDelete.setVisibility(View.VISIBLE);
            }
        }
    }


    private void exitCase(String exitReason) {

        // The current user's id is sent as the quitting user; on success event 7 is posted with no
        // data and then the activity is closed.
        ApiClient.create(CaseApi.class).quitCase(caseId, App.getCurrentUser().userId, exitReason).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<Object>() {

            @Override
            public void onSuccess(Object object) {
                ToastUtils.show("已退出案件");
                EventBus.getInstance().post(7);
                finishActivity();
            }
        });
    }

    private void withdrawCase() {
        // Notary users are sent as notaryCaseNotaryId, everyone else as userId.
        String notaryId = App.isNotary() ? App.getCurrentUser().notaryCaseNotaryId : App.getCurrentUser().userId;
        ApiClient.create(NfcApi.class)
                .withdraw(caseId, notaryId, 2)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject s) {
                        ToastUtils.show("案件退出成功");
                        RootActivity.start(getActivity(), 1);
                    }
                });
    }

    private void loadCaseDetail() {
        ApiClient.create(CaseApi.class).getCaseDetail(caseId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<CaseBean>() {

            @Override
            public void onSuccess(CaseBean bean) {
                mCaseNo.setText(bean.caseNo);
                mAccount.setText(bean.storageUserAccount);
                mCaseName.setText(bean.caseName);
                mCaseRemark.setText(bean.caseDesc);
                mOrgName.setText(bean.orgName);
                mCaseType.setText(bean.caseTypeName);

                // Kept on the tag for the click handler in onCLick; an empty URL also hides the
                // link.
                mCaseUrl.setTag(bean.guideUrl);
                mCaseSecondType.setText(bean.caseConfigName);
                if (TextUtils.isEmpty(bean.guideUrl)) {
                    mCaseUrl.setVisibility(View.GONE);
                }
                // A missing type hides the type's whole parent row, while the second type is only
                // ever made visible, so its layout default stands when its name is empty.
                if (TextUtils.isEmpty(bean.caseTypeName)) {
                    View typeView = (View) (mCaseType.getParent());
                    ActivityNavigator.setVisibility(typeView, View.GONE);
                }
                if (!TextUtils.isEmpty(bean.caseConfigName)) {
                    ActivityNavigator.setVisibility(mCaseSecondType, View.VISIBLE);
                }
                // Delete visibility is decided last, from the fresh server bean rather than the
                // attach-time one.
                updateDeleteButton(bean);
            }
        });

    }

    @Override
    public void onEvent(int action, Object event) {
        super.onEvent(action, event);
        // event 1: case name changed
        if (action == 1) {
            String[] s = (String[]) event;
            mCaseName.setText(s[1]);
            mCaseName.setSelection(mCaseName.length());
        }
    }
}
