/*
 * Shows the signed-in user's profile from App.getCurrentUser() and offers actions for the avatar,
 * the login password and the gesture password. ButterKnife injects the view fields and routes the
 * six clickable ids into one onClick switch. initView fills the labels from the cached user,
 * onResume chooses between the set and change gesture rows, and a tap on the empty hint reloads
 * through UserApi. An avatar pick writes straight into the shared user object and reports
 * RESULT_OK to the caller.
 */
package com.telrevex.pro.ui.mine;

import com.common.http.UserApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;

import common.app.dialog.AvatarPickerDialog;
import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.router.PageRouter;
import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;

import support.util.ImageLoader;
import common.util.StringUtils;
import support.util.TextFormatter;

import jacky.widget.EmptyHintView;

public class PersonalInfoActivity extends BaseActivity {

    @BindView(R.id.logo)
    public ImageView ivPortrait;

    @BindView(R.id.tvAccount)
    public TextView tvAccount;

    @BindView(R.id.tvNum)
    public TextView tvNum;

    @BindView(R.id.tvOrgName)
    public TextView tvOrgName;

    @BindView(R.id.layoutData)
    public View layoutData;

    @BindView(R.id.empty_hint_view)
    public EmptyHintView emptyView;


    @BindView(R.id.set_gesture_password_content_view)
    public View set_gesture_password_content_view;
    @BindView(R.id.change_gesture_password_content_view)
    public View change_gesture_password_content_view;

    /**
     * Keeps the data layout and the empty hint mutually exclusive: true hides the data and shows
     * the hint, false does the reverse.
     */
    private void setEmptyState(boolean empty) {
        layoutData.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Substitutes "--" for a null or zero-length value, so "" becomes "--" while "abc" passes
     * through unchanged; a whitespace-only string is kept as it is.
     */
    private String valueOrDash(String value) {
        return value == null || value.length() == 0 ? "--" : value;
    }

    /**
     * With keepContent false, the data layout is hidden behind the empty hint and a loading dialog
     * is shown before the request. With true, the current content stays and no dialog appears.
     */
    private void loadUserInfo(boolean keepContent) {
        if (!keepContent) {
            setEmptyState(true);
            showLoading(getString(R.string.loading));
        }
        // App.getCurrentUser() is dereferenced here without a null check, so this must only run while a
        // user is signed in.
        HttpClient.create(UserApi.class)
                .getUserInfo(App.getCurrentUser().id)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean resp) {
                        // The response body is not used; showUserInfo re-reads App.getCurrentUser(), so
                        // the refreshed data only appears if the user object has been updated
                        // elsewhere.
                        showUserInfo();
                        // Pairs with the hide step at the start of the method. If onSuccess does
                        // not run, the empty hint stays up and remains the tap target for another
                        // attempt.
                        if (!keepContent) {
                            setEmptyState(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.personal_info_activity;
    }

    @OnClick({R.id.empty_hint_view, R.id.layoutPortrait, R.id.change_password,
            R.id.set_gesture_password, R.id.change_gesture_password, R.id.close_gesture_password})
    public void onClick(View v) {
        // Dispatches on the clicked view id; each case matches one id in the @OnClick list, and an
        // id listed there without a case here does nothing.
        switch (v.getId()) {
            case R.id.empty_hint_view:
                loadUserInfo(false);
                break;
            case R.id.change_gesture_password:
                PageRouter.open(this, "gesturePwdChange");
                break;
            // Builds a non-cancelable confirmation dialog; only its positive button opens the
            // gesturePwdClose route.
            case R.id.close_gesture_password:
                new DialogBuilder()
                        .setLayout(R.layout.dialog_sign_layout)
                        .setStyle(R.style.DialogTranslucent)
                        .setCancelable(false)
                        .setTitle("关闭手势密码")
                        .setMessage("关闭手势密码后，手势解锁功能将不可用，且录入的手势将被清除。 是否关闭？")
                        .setPositiveButton("关闭", (builder, which) -> {
                            //关闭手势密码
                            PageRouter.open(this, "gesturePwdClose");
                        })
                        .show(this);
                break;
            case R.id.layoutPortrait:
                new AvatarPickerDialog().setOnAvatarPicked(avatarId -> updateAvatar(avatarId))
                        .show(getSupportFragmentManager(), "image");
                break;
            case R.id.change_password:
                //修改密码
                ActivityNavigator.start(this, ChangePswActivity.class);
                break;
            case R.id.set_gesture_password:
                //只用设置手势密文
                PageRouter.open(this, "gesturePwdCreate");
                break;
        }
    }

    /**
     * Does nothing without a signed-in user. Otherwise it writes the id into the shared UserBean
     * so later showUserInfo calls show it, then reloads the portrait. It sets RESULT_OK so a
     * caller that started this activity for a result learns of the change; no request is sent to
     * the server here.
     */
    private void updateAvatar(String avatarId) {
        UserBean userBean = App.getCurrentUser();
        if (userBean == null) {
            return;
        }
        userBean.avatarId = avatarId;
        ImageLoader.loadAvatar(this, ivPortrait, avatarId, true);
        setResult(RESULT_OK);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fills the screen from the cached user without a network request; a reload happens only
        // from the empty hint.
        showUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because the gesture routes are opened with plain
        // PageRouter.open, so a return from them is observed only through the lifecycle.
        updateGestureViews();
    }

    /**
     * A gesture password counts as set when the field is non-empty and not the literal text
     * "null"; in that case the change row is shown and the set row hidden, otherwise the reverse.
     * Without a user, neither row's visibility is touched.
     */
    private void updateGestureViews() {
        UserBean userBean = App.getCurrentUser();
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.gesturePassword) && !StringUtils.isEqual(userBean.gesturePassword, "null")) {
                set_gesture_password_content_view.setVisibility(View.GONE);
                change_gesture_password_content_view.setVisibility(View.VISIBLE);
            } else {
                set_gesture_password_content_view.setVisibility(View.VISIBLE);
                change_gesture_password_content_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike updateAvatar, this does not check for a missing user and will throw if App.getCurrentUser()
     * returns null.
     */
    private void showUserInfo() {
        UserBean userBean = App.getCurrentUser();
        setEmptyState(false);
        tvAccount.setText(valueOrDash(userBean.getPersonName()));
        tvOrgName.setText(valueOrDash(userBean.getOrgName()));
        // The ID number goes through valueOrDash first, so formatIdNo receives "--" when it is
        // missing.
        tvNum.setText(TextFormatter.formatIdNo(valueOrDash(userBean.idNo)));
        ImageLoader.loadAvatar(this, ivPortrait, userBean.avatarId, true);

    }
}
