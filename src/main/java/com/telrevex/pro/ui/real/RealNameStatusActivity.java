/*
 * Shows the current user's real-name verification status and offers one button whose action
 * depends on that status. initView copies the status from App.getCurrentUser() into
 * realNameStatus. For a child account it instead shows a notice to contact the main account and
 * hides the button. onClick reads the stored value to open either RootActivity or
 * PersonalRealNameActivity. Both paths set RESULT_OK and close through onBackPressed, so a caller
 * that used start receives that result.
 */
package com.telrevex.pro.ui.real;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.OrgBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;

import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;

import jacky.widget.EmptyHintView;

public class RealNameStatusActivity extends BaseActivity {

    @BindView(R.id.empty_hint_view)
    public EmptyHintView mViewTips;

    @BindView(R.id.btn)
    public Button mBtn;

    /**
     * Copied from the user in initView and stays 0 when there is no current user. Values other
     * than 9 and 12 leave the layout's default hint, and the button then does nothing.
     */
    public int realNameStatus;

    public static void start(Activity cxt, int requestCode) {
        cxt.startActivityForResult(new Intent(cxt, RealNameStatusActivity.class), requestCode);
    }

    @Override
    public void initView(final Bundle savedInstanceState) {

        final UserBean userBean = App.getCurrentUser();
        // With no current user the layout keeps its defaults and realNameStatus stays 0, so a
        // button click matches no case.
        if (userBean == null) {
            return;
        }

        realNameStatus = userBean.realnameStatus;
        // Checked before the status switch, so a child account never sees status-specific text,
        // even when its status is 9 or 12.
        if (OrgBean.isChildAccount()) {
            mViewTips.setIconRes(R.mipmap.ic_tips_gray);
            mViewTips.setUpHint("请联系主账号进行实名");
            mViewTips.setDownHint("专业版APP必须经过实名认证，子账号无法进行实名，请联系主账号");
            mBtn.setVisibility(View.GONE);
            return;
        }
        switch (realNameStatus) {
            case 9:
                mViewTips.setIconRes(R.mipmap.register_success);
                mViewTips.setUpHint("已实名");
                mBtn.setText("开始使用");
                break;
            case 12:
                mViewTips.setIconRes(R.mipmap.ic_tips_warning);
                mViewTips.setUpHint("实名已过期");
                mViewTips.setDownHint("请及时重新实名认证");
                mBtn.setText("重新实名认证");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // start never puts the "back" extra, so it is false unless another caller adds it. Only
        // then does pressing back on a child account open RootActivity with argument 3 before this
        // screen closes.
        boolean isSubmitEdit = getIntent().getBooleanExtra("back", false);
        if (isSubmitEdit && OrgBean.isChildAccount()) {
            RootActivity.start(this, 3);
        }
        super.onBackPressed();
    }

    @OnClick(R.id.btn)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                switch (realNameStatus) {
                    case 9:
                        // setResult runs before onBackPressed finishes the activity, so the caller
                        // of start receives RESULT_OK.
                        setResult(RESULT_OK);
                        RootActivity.start(this, 1);
                        // Closes through onBackPressed rather than finish, so the "back" extra
                        // check above also applies here.
                        onBackPressed();
                        break;
                    case 12:
                        setResult(RESULT_OK);
                        ActivityNavigator.start(this, PersonalRealNameActivity.class);
                        onBackPressed();
                        break;
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.real_name_status_activity;
    }
}
