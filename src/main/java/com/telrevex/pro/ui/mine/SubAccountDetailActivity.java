/*
 * A detail screen for one sub-account passed as a serialized SubAccountBean extra. It fills in the
 * fields and status icon, keeps contact fields editable only for status 2, and shows the
 * account-info dialog for that status. The chosen status lives in tvAccount's tag: clicks write it
 * and save reads it. Choosing status 3 asks for confirmation before saving. Save sends the id, the
 * permission flag, contact data and status; status 2 then shows the account dialog again, and any
 * other status closes with RESULT_OK.
 */
package com.telrevex.pro.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.SubAccountBean;

import core.app.dialog.DialogBuilder;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;

import common.util.ToastUtils;
import common.util.Validator;

public class SubAccountDetailActivity extends BaseActivity {
    @BindView(R.id.tvAccount)
    public TextView tvAccount;
    @BindView(R.id.etName)
    public EditText etName;
    @BindView(R.id.etMobile)
    public EditText etMobile;
    @BindView(R.id.ivCheck)
    public ImageView ivCheck;
    @BindView(R.id.btnSave)
    public Button btnSave;
    @BindView(R.id.layoutDisable)
    public View layoutDisable;
    @BindView(R.id.layoutAccountStatus)
    public View layoutAccountStatus;
    @BindView(R.id.ivDisable)
    public View ivDisable;
    @BindView(R.id.ivFreeze)
    public View ivFreeze;
    @BindView(R.id.ivEnable)
    public View ivEnable;

    @Override
    public void initView(Bundle savedInstance) {
        // saveChanges reads the same extra again instead of keeping the bean in a field.
        SubAccountBean son = (SubAccountBean) getIntent().getSerializableExtra("SubAccountBean");
        tvAccount.setText(son.accountName);
        etName.setText(son.contact);
        etMobile.setText(son.contactPhone);
        // The check starts from canDeleteEvid(); on save, selected maps back to "0" and unselected
        // to "1".
        ivCheck.setSelected(son.canDeleteEvid());
        setAccountStatus(son.isDisable);
        // Only status 2 keeps the contact fields editable. saveChanges likewise sends typed values
        // only for status 2 and the original values otherwise.
        if (son.isDisable != 2) {
            etMobile.setEnabled(false);
            etName.setEnabled(false);
        }
        // Status 0 hides the status-change row and 1 shows it. Status 2 hides the whole status
        // block and shows the activation dialog. Status 3 shows the row but disables all three
        // options, the check and save, so nothing can change.
        switch (son.isDisable) {
            case 0:
                layoutDisable.setVisibility(View.GONE);
                break;
            case 1:
                layoutDisable.setVisibility(View.VISIBLE);
                break;
            case 2:
                layoutAccountStatus.setVisibility(View.GONE);
                SubAccountAddActivity.buildAccountInfoDialog(son.accountName, null).show(this);//激活提示
                break;
            case 3:
                //禁用处理
                layoutDisable.setVisibility(View.VISIBLE);
                ActivityNavigator.findView(this, R.id.tvEnable).setEnabled(false);
                ActivityNavigator.findView(this, R.id.tvFreeze).setEnabled(false);
                ActivityNavigator.findView(this, R.id.tvDisable).setEnabled(false);
                btnSave.setVisibility(View.GONE);
                ivCheck.setEnabled(false);
                break;
        }
    }

    private void setAccountStatus(int status) {
        // The tag holds the status that save will send, and it is written only here. Status 2
        // leaves all three icons hidden.
        tvAccount.setTag(status);
        ivEnable.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        ivFreeze.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        ivDisable.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tvEnable, R.id.tvFreeze, R.id.tvDisable, R.id.ivCheck, R.id.btnSave})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCheck:
                ivCheck.setSelected(!ivCheck.isSelected());
                break;
            case R.id.tvEnable:
                setAccountStatus(0);
                break;
            case R.id.tvFreeze:
                setAccountStatus(1);
                break;
            case R.id.tvDisable:
                setAccountStatus(3);
                break;
            case R.id.btnSave:
                if (!isInputValid()) {
                    return;
                }
                // The cast unboxes the Integer that setAccountStatus stored during initView.
                int status = (int) tvAccount.getTag();
                if (status == 3) {
                    //禁用账号弹窗确认
                    new DialogBuilder().setTitle("提示").setMessage("停用的账号的数据和账号名将彻底关闭，并且无法恢复，确认要禁用？")
                            .setPositiveButton("确认禁用", this::onDisableConfirmed).show(this);
                } else {
                    saveChanges();
                }
                break;
        }
    }

    private void onDisableConfirmed(DialogInterface dialog, int which) {
        saveChanges();
    }

    private boolean isInputValid() {
        return !(ToastUtils.showIf(etName.length() == 0, etName.getHint().toString())
                || ToastUtils.showIf(etMobile.length() == 0, etMobile.getHint().toString())
                || ToastUtils.showIf(!Validator.isPhoneValid(etMobile.getText().toString()), "手机号格式不正确！"));
    }

    private void saveChanges() {
        showLoading("请稍后...");
        int status = (int) tvAccount.getTag();
        SubAccountBean son = (SubAccountBean) getIntent().getSerializableExtra("SubAccountBean");
        // For example, status 1 with an edited name still sends son.contact, because typed values
        // are used only for status 2.
        String name = status == 2 ? etName.getText().toString() : son.contact;
        String mobile = status == 2 ? etMobile.getText().toString() : son.contactPhone;
        String canDeleteEvid = ivCheck.isSelected() ? "0" : "1";
        HttpClient.create(ApiService.class)
                .updateSubAccount(son.sonUserId, canDeleteEvid, name, mobile, status)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        // With status 2 the screen stays open behind the account dialog and closes
                        // only through onSavedConfirm.
                        if (status == 2) {
                            ToastUtils.show("子账号修改成功");
                            SubAccountAddActivity.buildAccountInfoDialog(son.accountName, SubAccountDetailActivity.this::onSavedConfirm).show(getActivity());//激活提示
                        } else {
                            ToastUtils.show("保存成功");
                            setResult(RESULT_OK);
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Any message containing the "already used" phrase is replaced with a
                        // fixed mobile-number message before the base handler shows it.
                        if (error != null && error.contains("已被使用")) {
                            error = "手机号已被使用";
                        }
                        super.onError(code, error);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }
                });
    }

    private void onSavedConfirm(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sub_account_detail_activity;
    }
}
