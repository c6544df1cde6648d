/*
 * Main screen after login: initView checks for a current user, then shows the home tab and wires
 * four bottom buttons to selectTab, which swaps fragments in R.id.layout_container and logs a
 * tracking event per tab. switchFragment keeps one fragment per class, tagged by simple class
 * name, and hides or shows them instead of replacing, so each tab keeps its state. The activity
 * also owns an NfcHelper stored as caseController, created in initView and fed results,
 * permissions, pause/resume, new intents and release. Start-up also handles a pending push notice,
 * password prompts, push registration and a running screen recording.
 */
package com.telrevex.pro.ui.main;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.cases.NotaryFlowFragment;
import com.telrevex.pro.ui.cases.screen.RecordActivity;
import com.telrevex.pro.ui.cases.screen.ScreenRecordService;
import com.telrevex.pro.ui.house.BatchSignOnSiteRecordActivity;
import com.telrevex.pro.ui.house.PresenceFragment;
import com.telrevex.pro.ui.house.UploadMatrialActivity;
import com.telrevex.pro.ui.mine.ChangePswActivity;
import com.telrevex.pro.ui.order.ChatMeetingActivity;
import com.tencent.rtmp.TXLiveBase;

import core.app.common.LicenceConfig;
import common.core.module.LocationHelper;
import core.app.common.push.PushHelper;
import core.app.ui.base.BaseActivity;
import core.app.common.ui.cases.reader.NfcHelper;
import core.app.common.ui.notice.PushNoticeHandler;
import core.app.dialog.DialogBuilder;
import core.app.dialog.TabHelper;
import core.app.router.PageRouter;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;

import helper.util.AppChecker;
import app.util.EventTracker;
import helper.util.FileUtils;
import helper.util.SpUtils;
import common.util.StringUtils;
import common.util.ToastUtils;

import java.util.List;

public class MainActivity extends BaseActivity {
    @BindView(R.id.layout_container)
    public View mContainer;

    @BindView(R.id.button1)
    public RadioButton btnHome;
    @BindView(R.id.button2)
    public RadioButton btnBusiniss;
    @BindView(R.id.button3)
    public RadioButton btnTools;
    private NfcHelper caseController;
    /**
     * Read from R.integer.orientation in initView and compared with Configuration constants to
     * pick the "mine" layout.
     */
    public int screenType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    /**
     * Name-to-class lookup; any name not listed gives null.
     */
    public static Class<?> resolveClass(String name) {
        switch (name) {
            case "PresenceFragment":
                return PresenceFragment.class;
            case "UploadMatrialActivity":
                return UploadMatrialActivity.class;
        }
        return null;
    }

    /**
     * Returns a new instance on each call, or null for an unlisted name.
     */
    public static Object createFragmentByName(String name) {
        switch (name) {
            case "NotaryFlowFragment":
                return new NotaryFlowFragment();
        }
        return null;
    }

    public static void startBatchSignRecord(Context context, String orderIds, String batchName) {
        BatchSignOnSiteRecordActivity.start(context, orderIds, batchName);
    }

    /**
     * 设置腾讯licence
     */
    public static void setTencentLicence(Application application) {
        // Registers the licence URL and key from LicenceConfig with the live streaming SDK for the
        // whole application.
        TXLiveBase.getInstance().setLicence(application, LicenceConfig.LICENCE_URL, LicenceConfig.LICENCE_KEY);
    }

    /**
     * Returns true after sending the user to RootActivity and finishing, so initView must stop at
     * once; false means a user is present.
     */
    private boolean redirectIfNotLoggedIn() {
        if (null == App.getCurrentUser()) {
            ToastUtils.show("当前用户未登录");
            RootActivity.start(this, 3);
            finish();
            return true;
        }
        return false;
    }

    private void showDefaultPasswordWarning() {
        UserBean user = App.getCurrentUser();
        // Only an account still on its original password gets the prompt; its single button opens
        // ChangePswActivity.
        if (null != user && user.isOriginalPassword) {
            new DialogBuilder()
                    .setTitle("提示")
                    .setMessage("检测到账户登录密码是系统默认密码，为了账户安全请及时修改！")
                    .setPositiveButton("修改密码", this::onChangePasswordClick)
                    .show(this);
        }
    }

    private void checkGesturePasswordRoute() {
        UserBean user = App.getCurrentUser();
        if (user == null) {
            return;
        }
        // The flag defaults to true, so the first run after install counts as the first show.
        boolean isFirstShow = SpUtils.getBoolean("file_user", "isFirstShowGesturePassword", true);
        // A missing gesture password may be stored as the literal text "null", which counts as
        // none here.
        if (TextUtils.isEmpty(user.gesturePassword) || StringUtils.equals(user.gesturePassword, "null")) {
            if (isFirstShow) {
                PageRouter.open(getActivity(), "gesturePwdCreateFirst");
            }
        } else if (getIntent().getBooleanExtra("isAutomaticLogin", false)) {
            PageRouter.open(getActivity(), "gesturePwdCheck");
        }
        // Cleared after the first run, whichever branch ran. Example: no gesture password on first
        // launch opens the create page and stores false; on later launches the create page never
        // opens again.
        if (isFirstShow) {
            SpUtils.putBoolean("file_user", "isFirstShowGesturePassword", false);
        }
    }

    private void createOcrDirectory() {
        // Builds the path from the app's external files directory; initView runs this on a
        // background thread.
        FileUtils.mkdirs(getExternalFilesDir(null) + "/ocr");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (redirectIfNotLoggedIn()) {
            return;
        }
        showDefaultPasswordWarning();
        // Posted on btnHome with a 600 ms delay, so the gesture pages open after the main layout
        // is shown.
        btnHome.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkGesturePasswordRoute();
            }
        },600);
        screenType = getResources().getInteger(R.integer.orientation);
        // Adds the home fragment, tagged FirstFragment, before any button is clicked.
        selectTab(R.id.button1);
        MessageActivity.launch(this, 1);
        // button4 is looked up by ID because it has no bound field; button2 and button3 get the
        // same listener again below through their bound fields, which just replaces it.
        ActivityNavigator.findView(this, R.id.button2).setOnClickListener(this::onCLick);
        ActivityNavigator.findView(this, R.id.button3).setOnClickListener(this::onCLick);
        ActivityNavigator.findView(this, R.id.button4).setOnClickListener(this::onCLick);
        btnHome.setOnClickListener(this::onCLick);
        btnTools.setOnClickListener(this::onCLick);
        btnBusiniss.setOnClickListener(this::onCLick);
        caseController = new NfcHelper(this);

        TabHelper tabHelper = new TabHelper();
        tabHelper.attach(getSupportFragmentManager());
        // A notice left on the App instance opens the meeting screen; clearing it afterwards keeps
        // a later initView from opening it again.
        PushNotice notice = App.getInstance().pendingNotice;
        if (null != notice) {
            ChatMeetingActivity.start(this, notice.appointmentInterviewId, notice.meetingType,
                    notice.getPath(), notice.paperTitle, notice.orderNo,
                    notice.productNo, notice.olOrderId);
        }
        App.getInstance().pendingNotice = null;
        AppChecker appChecker = new AppChecker();
        appChecker.check(this);

        PushHelper.register(this);

        // Directory creation runs off the main thread; nothing waits for it.
        new Thread(() -> {
            createOcrDirectory();
        }).start();
        // If the recording service is still recording, its screen is reopened on top.
        if (ScreenRecordService.isServiceRecording()) {
            ActivityNavigator.start(this, RecordActivity.class);
        }
    }

    /**
     * An ID not listed falls to default and changes nothing.
     */
    public void selectTab(int id) {
        switch (id) {
            case R.id.button1:
                switchFragment(MainActivity.this, FirstFragment.class, R.id.layout_container);
                EventTracker.track(this, "app_bottomnavigation_home_click");
                break;
            case R.id.button2:
                switchFragment(MainActivity.this, SecondFragment.class, R.id.layout_container);
                EventTracker.track(this, "app_bottomnavigation_acceptbusiness_click");
                break;
            case R.id.button3:
                switchFragment(MainActivity.this, ToolFragment.class, R.id.layout_container);//工具箱
                EventTracker.track(this, "app_bottomnavigation_tool_click");
                break;
            case R.id.button4:
                // Example: with R.integer.orientation equal to ORIENTATION_LANDSCAPE (2) the pad
                // layout is used; any other value, such as portrait (1), gives MineFragment. Each
                // class is its own tag, so both can exist hidden at once.
                if (screenType == Configuration.ORIENTATION_LANDSCAPE) {
                    switchFragment(MainActivity.this, MineFragmentPad.class, R.id.layout_container);//我的
                } else {
                    switchFragment(MainActivity.this, MineFragment.class, R.id.layout_container);//我的
                }
                EventTracker.track(this, "app_bottomnavigation_me_click");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        caseController.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always asks first; only the positive button, which hands off to RootActivity,
        // leaves this screen, and super.onBackPressed is never called.
        new DialogBuilder()
                .setTitle("程序退出")
                .setMessage("确定要退出程序？")
                .setPositiveButton(null, this::onExitConfirmed)
                .show(this);
    }

    /**
     * Listener for all bottom buttons; the clicked view's ID picks the tab.
     */
    public void onCLick(View view) {
        selectTab(view.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != caseController) {
            caseController.release();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same rule as checkGesturePasswordRoute: an automatic login with a real gesture password
        // opens the check page.
        if (intent.getBooleanExtra("isAutomaticLogin", false)) {
            UserBean user = App.getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.gesturePassword) && !StringUtils.equals(user.gesturePassword, "null")) {
                PageRouter.open(getActivity(), "gesturePwdCheck");
            }
        }
        // While busy, the controller ignores the new intent; otherwise a loading view stays up
        // until hideLoading is called back.
        if (caseController.isBusy()) {
            return;
        }
        showLoading(getString(R.string.loading));
        caseController.reload(false, intent, this::showLoadMessage, this::hideLoading);
    }

    @Override
    public void onPause() {
        super.onPause();
        caseController.pause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        caseController.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppChecker.checkOnResume(this);
        caseController.resume();
    }

    // ====接受业务====
    public void selectBusinessTab() {
        // setChecked alone does not fire the click listener, so onCLick is called to actually
        // switch the fragment.
        btnBusiniss.setChecked(true);
        onCLick(btnBusiniss);
    }

    public void selectHomeTab() {
        btnHome.setChecked(true);
        onCLick(btnHome);
    }

    public void selectToolsTab() {
        btnTools.setChecked(true);
        onCLick(btnTools);
    }

    /**
     * Synchronized on this activity, so two calls cannot interleave their transactions.
     */
    public synchronized void switchFragment(@NonNull FragmentActivity activity,
                                            @NonNull Class<? extends Fragment> fragmentClass,
                                            @IdRes int layoutRes) {
        // The simple class name is the tag, so each call for the same class reuses the fragment
        // already added.
        String tag = fragmentClass.getSimpleName();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentByTag(tag);
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Every fragment but the target is hidden, including ones placed in other
                // containers.
                if (fragment == null || fragment == f) {
                    continue;
                }
                transaction.hide(fragment);
            }
        }
        if (f == null) {
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the error
                // is logged and the transaction still commits, leaving every fragment hidden.
                Fragment fragment = fragmentClass.newInstance();
                transaction.add(layoutRes, fragment, tag);
            } catch (InstantiationException e) {
                Logger.logException(e);
            } catch (IllegalAccessException e) {
                Logger.logException(e);
            }
        } else {
            transaction.show(f);
        }
        // Commits even after state is saved; the switch may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void onChangePasswordClick(DialogInterface dialog, int which) {
        ActivityNavigator.start(this, ChangePswActivity.class);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        RootActivity.start(getActivity(), 2);
    }

    /**
     * Forwards only the text; the icon and location are ignored.
     */
    private void showLoadMessage(String text, String icon, LocationHelper.LocationInfo info) {
        caseController.setMessage(text);
    }

    /**
     * Static entry point that hands the notice to PushNoticeHandler.
     */
    public static void handlePushNotice(Context context, PushNotice notice) {
        PushNoticeHandler.handle(context, notice);
    }
}
