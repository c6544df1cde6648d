/*
 * Shows the review state of a pro-account application from two intent extras. When proAuditStatus
 * is "2", initView switches to a warning icon, puts refuseContent into the refusal text and
 * relabels the button; the button then sends a new application. For any other status the layout
 * stays as it is and the button just closes the screen. launch and launchFromFragment are the
 * entry points that supply both extras.
 */
package com.telrevex.pro.ui.login;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;

import com.core.net.ApiClient;
import core.app.net.ResponseObserver;
import com.common.http.UserApi;
import core.app.ui.base.BaseActivity;

import common.util.ToastUtils;

public class ReviewProAccountActivity extends BaseActivity {

    @BindView(R.id.reviewState)
    public ImageView mReviewState;
    @BindView(R.id.reviewContent)
    public TextView mReviewContent;
    @BindView(R.id.btn)
    public Button mBtn;

    /**
     * Read once in initView. Only "2" is treated specially, and null or any other value takes the
     * default branch.
     */
    private String proAuditStatus;

    @Override
    public int getLayoutId() {
        return R.layout.review_pro_account_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        proAuditStatus = getIntent().getStringExtra("proAuditStatus");

        if ("2".equals(proAuditStatus)) {
            mReviewState.setImageResource(R.mipmap.ic_tips_warning);
            // The refusal reason comes straight from the intent and is inserted into the
            // review_pro_account_refuse format string.
            mReviewContent.setText(String.format(getString(R.string.review_pro_account_refuse), getIntent().getStringExtra("refuseContent")));
            mBtn.setText("重新申请");
        }
    }

    @OnClick({R.id.btn})
    public void onClick(View view) {
        if (view.getId() == R.id.btn) {
            // This uses the same check as initView, so the button's action always matches the
            // label it was given.
            if ("2".equals(proAuditStatus)) {
                submitProAccountApply();
            } else {
                finish();
            }
        }
    }

    /**
     * Sends an application with no arguments. On success it shows a toast and closes; on failure
     * the screen stays open, and onFinish only hides the loading dialog.
     */
    private void submitProAccountApply() {
        showLoading(getString(R.string.loading));
        ApiClient.create(UserApi.class).applyProAccount()
                .compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                ToastUtils.show("申请成功");
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * 启动界面
     */
    public static void launch(Activity activity, String proAuditStatus, String refuseContent) {
        // Both launchers put the same two extras under the keys initView reads; refuseContent is
        // used only when proAuditStatus is "2".
        android.content.Intent intent = new android.content.Intent(activity,
                ReviewProAccountActivity.class);
        intent.putExtra("proAuditStatus", proAuditStatus);
        intent.putExtra("refuseContent", refuseContent);
        activity.startActivity(intent);
    }


    public static void launchFromFragment(Fragment fragment, String proAuditStatus, String refuseContent) {
        // Same as launch, but the context comes from the fragment and the fragment starts the
        // activity.
        android.content.Intent intent = new android.content.Intent(fragment.getContext(),
                ReviewProAccountActivity.class);
        intent.putExtra("proAuditStatus", proAuditStatus);
        intent.putExtra("refuseContent", refuseContent);
        fragment.startActivity(intent);
    }

}
