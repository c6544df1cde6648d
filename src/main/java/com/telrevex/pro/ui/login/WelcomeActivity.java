/*
 * Runs the splash flow: on first launch it shows a privacy-terms dialog with two tappable
 * agreement links, and once the terms are agreed, now or on an earlier launch, it asks for
 * phone-state and storage permissions. The permission result, or the Android 11+ all-files-access
 * result, starts loading the app settings on an IO thread. When loading ends on the main thread, a
 * two-second timer opens the login/register screen. The timer and the dialog are kept in fields so
 * onDestroy can cancel and close them.
 */
package com.telrevex.pro.ui.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.web.WebActivity;

import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;
import com.telrevex.pro.AppConfig;
import core.app.ui.base.BaseActivity;
import com.lib.util.PermissionHelper;
import com.lib.util.ActivityNavigator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import common.util.ToastUtils;
import common.util.PreferenceUtils;
import jacky.utils.AppUtils;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {

        //是否显示 APP 隐私政策(展示完成后开始流程)
        showPrivacyDialog();
    }


    /**
     * Request code 1 is the one requestPhonePermissions uses; settings are loaded here whatever
     * the grant results are, so a denial does not stop the flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                prepareAppData();   //加载配置
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //文件管理权限获取回调
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Code 1000 is the all-files-access screen, checked only on Android 11 (R) and later,
            // where Environment.isExternalStorageManager exists. Without that access the user gets
            // a toast and is sent to RootActivity instead of loading settings.
            if (Environment.isExternalStorageManager()) {
                prepareAppData();   //加载配置
            } else {
                ToastUtils.show("文件权限获取失败");
                RootActivity.start(this, 2);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome_layout;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    /**
     * Back skips the wait and goes straight to login/register, even while the privacy dialog or
     * the timer is pending.
     */
    @Override
    public void onBackPressed() {
        openLoginRegister();
    }

    private DialogBuilder dialog;

    /**
     * Pending two-second delay before login, kept so onDestroy can dispose it and a closed splash
     * does not open the next screen.
     */
    private Disposable loginTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until settings have loaded and scheduleLogin has run.
        if (loginTimer != null) {
            loginTimer.dispose();
        }
        // Only set when the privacy dialog was built, that is on a launch where the terms had not
        // yet been agreed.
        if (dialog != null) {
            dialog.setAutoDismiss(true);
            dialog.dismiss();
        }
    }

    /**
     * 显示服务协议弹框
     */
    private void showPrivacyDialog() {
        //显示过
        if (1 <= PreferenceUtils.getInt("file_common", "showPrivateNotification")) {
            // A stored value of 1 or more means the terms were agreed before (onAgreeClicked
            // writes 1), so the dialog is skipped.
            requestPhonePermissions();
            return;
        }

        SpannableStringBuilder contents = new SpannableStringBuilder("" +
                "        我们根据最新的法律法规要求，更新了《安信达权限使用规则及隐私声明》，特向您推送本提示，请您务必谨慎阅读、充分理解“服务协议”和“隐私政策”各条款。\n" +
                "        本协议内容包括协议正文及其所涵盖其他合同、协议、规则，以及所有有关在本平台已经发布的或将来可能发布的各类规范、规则、服务条款等。\n" +
                "        所有规则为本协议不可分割的组成成分，与协议正文具有同等法律效力。除另外明确声明外，公证处通过本平台提供的各项服务均受本协议约束。\n" +
                "        您可阅读《安信达平台用户服务协议》和《安信达权限使用规则及隐私声明》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        String html = contents.toString();
        // Each link span starts one character before its title to take in the opening 《 and runs 2
        // characters past the title length to take in the closing 》. The first title is 11
        // characters, so its span covers 13; the second is 14, covering 16. lastIndexOf is used
        // because the second title also appears earlier in the text, and only its last mention
        // gets the link.
        int start = html.indexOf("安信达平台用户服务协议") - 1;
        int end = html.lastIndexOf("安信达权限使用规则及隐私声明") - 1;

        //设置协议1
        contents.setSpan(createLinkSpan("http://portal.example/userAgreement", "安信达平台用户服务协议"), start, start + 11 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置协议2
        contents.setSpan(createLinkSpan("http://portal.example/privacyStatement", "安信达权限使用规则及隐私声明"), end, end + 14 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The dialog cannot be cancelled, so the user must choose agree or decline; message clicks
        // are enabled so the link spans respond.
        dialog = new DialogBuilder()
                .setLayout(R.layout.dialog_service_notification_layout)
                .setMessage(contents)
                .setMessageClickable(true)
                .setTitle("隐私协议更新提示")
                .setPositiveButton("同意", this::onAgreeClicked)
                .setAutoDismiss(true)
                .setNegativeButton("暂不使用", this::onRefuseClicked)
                .setCancelable(false);

        dialog.show(getActivity());
    }

    /**
     * Builds a span that opens the given page in WebActivity under the given title, drawn in
     * opaque light blue without an underline.
     */
    private Object createLinkSpan(final String url, final String title) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new WebActivity.Build(url, title).show(getBaseActivity(WelcomeActivity.this));
            }

            //设置超链接的文字颜色，不要设置超链接文字的下划线
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xff64ceff);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Static helper so the anonymous span can reach this activity's getActivity().
     */
    public static BaseActivity getBaseActivity(WelcomeActivity welcomeActivity) {
        return welcomeActivity.getActivity();
    }

    /**
     * 同意
     */
    private void onAgreeClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // SDK initialisation happens only after consent, before the flag is saved and permissions
        // are requested.
        App.getInstance().initAppSdk();
        PreferenceUtils.putInt("file_common", "showPrivateNotification", 1);
        requestPhonePermissions();
    }

    /**
     * 拒绝使用
     */
    private void onRefuseClicked(DialogInterface dialog, int which) {
        // Declining stores nothing, so the dialog appears again on the next launch.
        RootActivity.start(this, 2);
    }

    /**
     * 申请手机及存储权限
     */
    private void requestPhonePermissions() {
        // Uses request code 1, which onRequestPermissionsResult maps to prepareAppData.
        PermissionHelper.request(this, 1,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void prepareAppData() {
        AppUtils.prepare();

        // Settings init runs on an IO thread; onInitDone receives its single value back on the
        // main thread.
        Observable.create(this::initAppAndEmit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInitDone);
    }

    private void initAppAndEmit(ObservableEmitter emitter) throws Exception {
        App.getSettings().init(getApplicationContext(), AppConfig.DEFAULT);
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onInitDone(Object o) throws Exception {
        // A splash left while the settings loaded schedules no login.
        if (isFinishing()) {
            return;
        }
        scheduleLogin();
    }

    private void scheduleLogin() {
        // The delivery threads come from HttpClient.applySchedulers; the returned Disposable is
        // what onDestroy disposes.
        loginTimer = Observable.timer(2, TimeUnit.SECONDS)
                .compose(HttpClient.applySchedulers())
                .subscribe(this::onDelayFinished);
    }

    private void onDelayFinished(Long aLong) throws Exception {
        openLoginRegister();
    }

    private void openLoginRegister() {
        ActivityNavigator.startAndFinish(this, LoginRegisterActivity.class);
    }

}
