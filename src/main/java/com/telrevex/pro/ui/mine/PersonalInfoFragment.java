/*
 * Fragment form of the personal-information screen: it shows the signed-in user's profile from
 * App.getCurrentUser() and handles avatar, login-password and gesture-password actions through one
 * ButterKnife onClick switch. onViewCreated fills the labels and gesture rows from the cached
 * user, and a tap on the empty hint reloads through UserApi. The gesture create and close routes
 * are opened for a result under REQUEST_CODE_GESTURE, so onActivityResult can refresh the rows, as
 * does showing the fragment again after it was hidden. An avatar pick updates the shared user
 * object and asks a MineFragmentPad found by tag to refresh its avatar.
 */
package com.telrevex.pro.ui.mine;

import com.common.http.UserApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.main.MineFragmentPad;

import common.app.dialog.AvatarPickerDialog;
import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import core.app.net.HttpClient;
import core.app.router.PageRouter;
import core.app.ui.base.BaseFragment;

import support.util.ImageLoader;
import common.util.StringUtils;
import support.util.TextFormatter;

import jacky.widget.EmptyHintView;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoFragment extends BaseFragment {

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
     * Request code shared by the gesture create and close routes; onActivityResult checks only
     * this value.
     */
    private static final int REQUEST_CODE_GESTURE = 1101;

    @Override
    public int getLayoutId() {
        return R.layout.personal_info_fragemnt;
    }

    @Override
    public boolean isLazyLoad() {
        return true;
    }

    /**
     * Makes the data layout and the empty hint mutually exclusive; true shows only the hint.
     */
    private void setEmptyState(boolean empty) {
        layoutData.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps null or "" to "--" and returns anything else unchanged.
     */
    private String valueOrDash(String value) {
        return value == null || value.length() == 0 ? "--" : value;
    }

    /**
     * Same flow as the activity version, but uses the fragment's showLoading dialog; App.getCurrentUser()
     * must not be null here.
     */
    private void loadUserInfo(boolean keepContent) {
        if (!keepContent) {
            setEmptyState(true);
            showLoading(getString(R.string.loading));
        }
        HttpClient.create(UserApi.class)
                .getUserInfo(App.getCurrentUser().id)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean resp) {
                        // Redraws from App.getCurrentUser() rather than from resp. If onSuccess
                        // does not run, the empty hint set at the start stays visible as the retry
                        // target.
                        initViewState();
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

    /**
     * Clears the empty state before showUserInfo, because showUserInfo returns early without a
     * user and never touches the data layout or the hint itself.
     */
    private void initViewState() {
        setEmptyState(false);
        showUserInfo();
    }

    @OnClick({R.id.empty_hint_view, R.id.layoutPortrait, R.id.change_password, R.id.set_gesture_password,
            R.id.change_gesture_password, R.id.close_gesture_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_hint_view:
                loadUserInfo(false);
                break;
            case R.id.layoutPortrait:
                // Shown in the host activity's fragment manager, so getActivity() must be
                // non-null; this works only while the fragment is attached.
                new AvatarPickerDialog().setOnAvatarPicked(avatarId -> updateAvatar(avatarId))
                        .show(getActivity().getSupportFragmentManager(), "image");
                break;
            case R.id.change_password:
                //修改密码
                Map<String, Object> params = new HashMap<>();
                // App.getCurrentUser() is dereferenced without a null check here.
                params.put("userName", App.getCurrentUser().username);
                PageRouter.open(getActivity(), "changepwd", params);
                break;
            case R.id.change_gesture_password:
                PageRouter.open(getActivity(), "gesturePwdChange");
                break;
            // Only the positive button of this non-cancelable dialog opens gesturePwdClose. It is
            // opened for a result from this fragment, so the rows refresh on return.
            case R.id.close_gesture_password:
                new DialogBuilder()
                        .setLayout(R.layout.dialog_sign_layout)
                        .setStyle(R.style.DialogTranslucent)
                        .setCancelable(false)
                        .setTitle("关闭手势密码")
                        .setMessage("关闭手势密码后，手势解锁功能将不可用，且录入的手势将被清除。 是否关闭？")
                        .setPositiveButton("关闭", (builder, which) -> {
                            //关闭手势密码
                            PageRouter.openForResult(this, "gesturePwdClose", null, REQUEST_CODE_GESTURE);
                        })
                        .show(getActivity());
                break;
            case R.id.set_gesture_password:
                //只用设置手势密文
                PageRouter.openForResult(this, "gesturePwdCreate", null, REQUEST_CODE_GESTURE);
                break;
        }
    }

    /**
     * Returns without a user. Otherwise it updates the shared UserBean and this portrait, then
     * looks up MineFragmentPad under its simple class name in the activity's fragment manager and
     * refreshes it, so both places show the new avatar. No request is sent to the server.
     */
    private void updateAvatar(String avatarId) {
        UserBean userBean = App.getCurrentUser();
        if (userBean == null) {
            return;
        }
        userBean.avatarId = avatarId;
        ImageLoader.loadAvatar(this, ivPortrait, avatarId, true);
        MineFragmentPad pad = (MineFragmentPad) getActivity().getSupportFragmentManager()
                .findFragmentByTag(MineFragmentPad.class.getSimpleName());
        if (pad != null) {
            pad.refreshAvatar();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Both calls use cached data only; no network request is made when the view is created.
        initViewState();
        updateGestureViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not resume the fragment, so the gesture rows are
        // re-evaluated here each time it becomes visible again.
        if(!hidden){
            updateGestureViews();
        }
    }



    /**
     * When the field is non-empty and not the text "null", the change row shows; otherwise the set
     * row shows. Without a user, neither row changes.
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
     * Returns without touching any view when there is no user, and leaves empty-state handling to
     * the caller.
     */
    public void showUserInfo() {
        UserBean userBean = App.getCurrentUser();
        if(userBean==null)return;
        tvAccount.setText(valueOrDash(userBean.getPersonName()));
        tvOrgName.setText(valueOrDash(userBean.getOrgName()));
        // formatIdNo gets "--" when the ID number is missing.
        tvNum.setText(TextFormatter.formatIdNo(valueOrDash(userBean.idNo)));
        ImageLoader.loadAvatar(this, ivPortrait, userBean.avatarId, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for this request code whatever resultCode is, so a cancelled gesture flow
        // still re-reads the user's gesture field.
        if(requestCode==REQUEST_CODE_GESTURE){
            updateGestureViews();
        }
    }
}
