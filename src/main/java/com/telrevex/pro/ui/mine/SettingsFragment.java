/*
 * Settings screen with an auto-login toggle, links to the privacy statement, function settings,
 * feedback and video cache screens, and a logout button. The toggle's current value lives in the
 * checkbox view's tag. It is seeded from preferences in onViewCreated, then flipped and saved on
 * each tap. Logout calls the account API and sets App.loggingOut while the request runs.
 */
package com.telrevex.pro.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.account.AccountManager;
import core.app.ui.base.BaseFragment;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.router.PageRouter;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.main.SettingsActivity;
import com.telrevex.pro.ui.main.VideoCacheActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.lib.util.ActivityNavigator;

import store.prefs.SpHelper;

import org.jetbrains.annotations.Nullable;

//设置
public class SettingsFragment extends BaseFragment {

    /**
     * Its tag holds the current auto-login Boolean; updateAutoLoginStatus keeps the tag and the
     * image in step.
     */
    @BindView(R.id.checkbox)
    public ImageView autologinStatus;

    /** 退出登录 */
    private void logout() {
        // loggingOut is set on start and reset only on failure; on success App.logout(null, 2)
        // takes over.
        AccountManager.getInstance().getApi().logout()
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override public void onStart() {
                        super.onStart();
                        App.loggingOut = true;
                        showLoading("正在退出登录。。。");
                    }

                    // Failure resets the flag so logout is no longer treated as in progress.
                    @Override public void onFailure() {
                        App.loggingOut = false;
                    }

                    @Override public void onSuccess(Object apiResponse) {
                        App.logout(null, 2);

                    }

                    @Override public void onComplete() {
                        hideLoading();
                    }
                });
    }
    private void updateAutoLoginStatus(boolean isAutoLogin){
        autologinStatus.setImageResource(isAutoLogin?R.mipmap.check_selected:R.mipmap.check_unselected);
        autologinStatus.setTag(isAutoLogin);
    }

    @OnClick({R.id.checkbox,R.id.about_agreement,R.id.function_settings,R.id.feedback,R.id.clear_cache,R.id.btn_logout})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.checkbox:
                // Requires the Boolean tag stored in onViewCreated, since a missing tag fails on
                // unboxing. The value is inverted, e.g. true becomes false, then saved under
                // "isSavePwd" and redrawn.
                boolean isAutoLogin = !((Boolean) autologinStatus.getTag());
                SpHelper.put("file_common","isSavePwd",isAutoLogin);
                updateAutoLoginStatus(isAutoLogin);
                break;
            case R.id.about_agreement:
                // Opens the privacy statement page with its URL fixed.
                new WebActivity.Build("http://privacy-portal.example/privacyStatement", "隐私声明").fixedUrl(true).show(getContext());
                break;
            case R.id.function_settings:
                ActivityNavigator.start(getContext(), SettingsActivity.class);
                break;
            case R.id.feedback:
                PageRouter.open(getContext(), "feedback");
                break;
            case R.id.clear_cache:
                ActivityNavigator.start(getActivity(), VideoCacheActivity.class);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.settings_fragment;
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable @Nullable Bundle savedInstanceState) {
        // Defaults to true when nothing is stored yet, so auto-login starts enabled.
        boolean isAutoLogin = SpHelper.get("file_common","isSavePwd",true);
        updateAutoLoginStatus(isAutoLogin);
    }
}
