/*
 * Hosts the video interview screen and moves the call into a floating mini window whenever the
 * screen is left. initCreate adds a phone or tablet fragment once under a fixed tag. Stopping the
 * activity or pressing back calls openMiniMode, which sends the task to the back and binds
 * MiniInterviewV2Service. The service connection hands the binder to the fragment through
 * onFloatShowChanged, and onRestart unbinds and reports the float as closed. TRTCHolder holds this
 * activity from create to destroy, so the static maybeResumeInterview can reach it, and isStop
 * (set in onStop, cleared in onResume) tells that delayed check whether the screen is still
 * hidden.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.pro.ActivityListManager;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.BaseActivity;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;

import java.util.List;

public class InterviewV2Activity extends BaseActivity {
    private static final String FRAGMENT_TAG = "InterviewFragment";
    private ServiceConnection serviceConnection;
    private boolean isStop = false;

    @Override
    protected void initCreate(Bundle savedInstanceState) {
        // Bound before the argument check, so even an activity that finishes at once is
        // registered, and onDestroy still unbinds it.
        TRTCHolder.bindActivity(this);

        InterviewArgument argument = getIntent().getParcelableExtra("arguments");
        if (argument == null) {
            finish();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment interviewFragment = manager.findFragmentByTag(FRAGMENT_TAG);
        // After recreation the fragment manager already holds the tagged fragment, so a second one
        // is not added; the new fragment receives the whole extras bundle, not only the
        // parcelable.
        if (interviewFragment == null) {
            interviewFragment = App.isPad() ? new PadInterviewV2Fragment() : new InterviewV2Fragment();
            interviewFragment.setArguments(getIntent().getExtras());
            manager.beginTransaction().replace(R.id.container, interviewFragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // unbindService throws when this connection is not bound, for example when mini mode was
        // never entered; that case is ignored.
        try {
            unbindService(getServiceConnection());
        } catch (Exception e) {
        }
        InterviewV2Fragment fragment = (InterviewV2Fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            // An explicit unbind does not trigger onServiceDisconnected, so the fragment is told
            // here that the float is gone.
            fragment.onFloatShowChanged(null, false);
        }
    }

    /**
     * Returns true only when mini mode was entered; it returns false when the fragment reports it
     * should be destroyed, when there is no activity, or on Android M and later when overlay
     * permission is missing.
     */
    public boolean openMiniMode(boolean showTip) {
        if (shouldDestroy()) {
            return false;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                enterDrawOver();
                return true;
            } else {
                // Without overlay permission, optionally guide the user to the settings page
                if (showTip) {
                    // The confirm button opens the overlay-permission settings page for this app's
                    // package.
                    new AlertDialog().setContent("为了最小化窗口，请使用授予悬浮窗权限").setBtnOk("去设置", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        startActivity(intent);
                    }).setBtnCancel("取消", null).show(activity);
                }
                return false;
            }
        }
        enterDrawOver();
        return true;
    }

    /**
     * moveTaskToBack(true) hides the task whatever activity it starts with; BIND_AUTO_CREATE
     * creates the mini-window service if it is not running.
     */
    private void enterDrawOver() {
        moveTaskToBack(true);
        bindService(new Intent(this, MiniInterviewV2Service.class), getServiceConnection(), BIND_AUTO_CREATE);
    }

    /**
     * Acts only when the app is in the background and an interview activity is held. After 500 ms
     * on the main thread it re-checks that the activity is still stopped and not ending, then
     * shows the mini window if overlays are allowed, and otherwise brings the interview task to
     * the front.
     */
    public static void maybeResumeInterview() {
        ActivityListManager manager = ActivityListManager.getInstance();
        if (!manager.isBackground()) {
            return;
        }
        Activity currentActivity = TRTCHolder.getActivity();
        if (currentActivity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            InterviewV2Activity activity = TRTCHolder.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing() || activity.shouldDestroy() || !activity.isStop) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            } else {
                if (Settings.canDrawOverlays(activity)) {
                    activity.enterDrawOver();
                } else {
                    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }
            }
        }, 500);
    }

    /**
     * Created once and reused, because unbindService must be given the same instance that was
     * passed to bindService.
     */
    private ServiceConnection getServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    FragmentManager manager = getSupportFragmentManager();
                    InterviewV2Fragment fragment = (InterviewV2Fragment) manager.findFragmentByTag(FRAGMENT_TAG);
                    MiniInterviewV2Service.Binder binder = null;
                    if (fragment != null) {
                        binder = (MiniInterviewV2Service.Binder) service;
                        fragment.onFloatShowChanged(binder, true);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    InterviewV2Fragment fragment = (InterviewV2Fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    if (fragment != null) {
                        fragment.onFloatShowChanged(null, false);
                    }
                }
            };
        }
        return serviceConnection;
    }

    @Override
    public void onBackPressed() {
        // If mini mode cannot open, nothing happens, so back never closes the interview directly.
        if (openMiniMode(true)) {
            moveTaskToFront();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStop is set before openMiniMode so a later maybeResumeInterview sees the stopped
        // state.
        isStop = true;
        openMiniMode(false);
    }

    @Override
    public void finish() {
        moveTaskToFront();
        super.finish();
    }

    public void moveTaskToFront() {
        List<Activity> activityList = ActivityListManager.getInstance().getActivityList();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Walks from the end of the list to the start and skips interview activities. Each call
        // puts its task in front, so the task of the earliest listed activity is moved last.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (activity instanceof InterviewV2Activity) {
                continue;
            }
            am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TRTCHolder.unbindActivity(this);
    }

    /**
     * Delegates to the tagged fragment; returns false when no fragment is attached yet.
     */
    public boolean shouldDestroy() {
        InterviewV2Fragment fragment = (InterviewV2Fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            return fragment.shouldDestroy();
        }
        return false;
    }

    @Override
    public boolean isDarkMode() {
        return false;
    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected boolean hasFragmentInActivity() {
        return true;
    }
}
