/*
 * Shows one cooperator's account details for a case and lets the case creator change that user's
 * apply permission or remove the user from the case. The case and user ids and both permission
 * flags come from the intent that start builds. initView reads those extras first, hides the
 * management controls, then loads the details. Once they arrive, visibility is worked out again
 * from the self check. Saving or removing sets RESULT_OK so the fragment that started this screen
 * can react.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.google.gson.JsonObject;

import common.util.ToastUtils;

public class PersonDetailActivity extends BaseActivity {
    private String caseId;
    private String cooperateUserId;

    /**
     * Filled from the intent extras; together with the self check in updatePermissionViews, these
     * decide whether the manage and save controls are shown.
     */
    public boolean isCreator;
    public boolean cannotManager;

    @BindView(R.id.account)
    public TextView mTvAccount;
    @BindView(R.id.realName)
    public TextView mTvRealName;
    @BindView(R.id.name)
    public TextView mTvName;
    @BindView(R.id.phone)
    public TextView mTvPhone;
    @BindView(R.id.time)
    public TextView mTvTime;
    @BindView(R.id.manage)
    public View mViewManage;
    @BindView(R.id.save)
    public View mViewSave;
    @BindView(R.id.ivCheck)
    public ImageView mIvCheck;

    /**
     * isMaster is stored as "isCreator" and isQuit as "cannotManager". The result comes back to
     * the fragment under the given code.
     */
    public static void start(Fragment from, String caseId, String userId, boolean isMaster, boolean isQuit, int code) {
        Intent intent = new Intent(from.getContext(), PersonDetailActivity.class);
        intent.putExtra("caseId", caseId);
        intent.putExtra("cooperateUserId", userId);
        intent.putExtra("isCreator", isMaster);
        intent.putExtra("cannotManager", isQuit);
        from.startActivityForResult(intent, code);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        readIntentExtras();
        // Passing true treats the viewer as the subject, so the controls stay hidden until the
        // server reply arrives.
        updatePermissionViews(true);
        loadPersonDetail();
    }

    public void readIntentExtras() {
        caseId = getIntent().getStringExtra("caseId");
        cooperateUserId = getIntent().getStringExtra("cooperateUserId");
        isCreator = getIntent().getBooleanExtra("isCreator", false);
        cannotManager = getIntent().getBooleanExtra("cannotManager", false);
    }

    public void loadPersonDetail() {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .getCaseUserDetail(caseId, cooperateUserId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // Visibility is worked out again with the real self check; a missing
                        // current user counts as not self.
                        updatePermissionViews(App.getCurrentUser() != null && cooperateUserId.equals(App.getCurrentUser().userId));
                        // A canApply of "1" selects the checkbox image; any other value clears it.
                        setApplyChecked("1".equals(getString(response, "canApply")));
                        showPersonInfo(getString(response, "userAccount"),
                                "1".equals(getString(response, "isRealName")) ? "是" : "否",
                                getString(response, "userName"),
                                getString(response, "userMobile"),
                                getString(response, "createTime"));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }
                });
    }

    public void updatePermissionViews(boolean isSelf) {
        // Management is allowed only for a creator viewing someone else who is still able to be
        // managed. For example, isCreator true, isSelf false and cannotManager false gives
        // VISIBLE; any one change hides both the manage control and the save row.
        boolean cannotManage = !isCreator || isSelf || cannotManager;
        mViewManage.setVisibility(cannotManage ? View.GONE : View.VISIBLE);
        ((View) mViewSave.getParent()).setVisibility(cannotManage ? View.GONE : View.VISIBLE);
    }

    public void showPersonInfo(String userAccount, String isRealName, String userName, String userMobile, String createTime) {
        mTvAccount.setText(userAccount);
        mTvRealName.setText(isRealName);
        mTvName.setText(userName);
        mTvPhone.setText(userMobile);
        mTvTime.setText(createTime);
    }

    public void setApplyChecked(boolean checked) {
        // The selected state of the image is the only store of the permission value, and
        // saveCooperatorPermission reads it back from here.
        mIvCheck.setSelected(checked);
    }

    public void saveCooperatorPermission() {
        showLoading(getString(R.string.loading));
        // The checkbox state at this moment is sent as "1" or "0".
        boolean applyChecked = mIvCheck.isSelected();
        ApiClient.create(CaseApi.class)
                .setCaseUserApply(caseId, cooperateUserId, applyChecked ? "1" : "0")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        // RESULT_OK tells the caller that the permission changed; the activity
                        // stays open.
                        setResult(Activity.RESULT_OK);
                        ToastUtils.show("设置成功");
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }
                });
    }

    /**
     * The signature matches the dialog button listener, so it can be passed as a method reference.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        removeCooperator();
    }

    /**
     * Removes this user from the case with an empty third argument. On success it sets RESULT_OK
     * and closes the screen, so the caller can reload its list.
     */
    public void removeCooperator() {
        ApiClient.create(CaseApi.class)
                .removeCaseUser(caseId, cooperateUserId, "")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.show("协作用户退出案件");
                        setResult(Activity.RESULT_OK);
                        onBackPressed();
                    }
                });
    }

    @OnClick({R.id.manage, R.id.save, R.id.remove})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.manage) {
            // Toggling here changes only the view; nothing reaches the server until save is
            // pressed.
            boolean applyChecked = !mIvCheck.isSelected();
            mIvCheck.setSelected(applyChecked);
            ToastUtils.show(applyChecked ? "已开启申请出证权限" : "已取消协作人申请出证权限");
        } else if (id == R.id.remove) {
            // The dialog names the person from the displayed name field, so it uses whatever the
            // last load showed.
            new DialogBuilder()
                    .setTitle("人员删除")
                    .setMessage("您确定要删除" + mTvName.getText().toString() + "吗？")
                    .setPositiveButton("删除", this::onDeleteConfirmed).show(getActivity());
        } else if (id == R.id.save) {
            saveCooperatorPermission();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_detail_activity;
    }

    /**
     * Static accessor for the private cooperateUserId of the given activity.
     */
    public static String getCooperateUserId(PersonDetailActivity activity) {
        return activity.cooperateUserId;
    }
}
