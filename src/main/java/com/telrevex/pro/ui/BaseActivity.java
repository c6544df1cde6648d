/*
 * Base for the app's activities: onCreate sets density scaling, orientation and a view factory
 * before the super call, then inflates getContentLayout(), binds the service from
 * getServiceClass() when buildServiceConnection() returns a connection, and hands off to
 * initCreate(). Each setContentView variant wires the toolbar's clicks to overridable
 * onLeft/onRight/onTitle hooks. Resume and pause report page timing to MobclickAgent unless a
 * subclass says its fragments do it, and onDestroy undoes the binding, the RxBus subscription and
 * any loading dialog. Touch events go to BaseFragment children first, and BaseFragment forwards
 * its loading-dialog calls here.
 */
package com.telrevex.pro.ui;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telrevex.dialog.LoadingDialog;
import com.telrevex.http.HttpCallback;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.RxBus;
import com.zenvatro.log.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import jacky.utils.AppUtils;
import jacky.utils.PreferenceUtils;
import jacky.widget.ToolBar;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public abstract class BaseActivity extends AppCompatActivity implements RxBus.OnEventListener {
    /**
     * Set only by registerEventBus(); onDestroy releases it and clears the field.
     */
    private Disposable mDisposable;
    /**
     * At most one dialog is referenced: every show dismisses the previous one first, and dismissal
     * always nulls the field.
     */
    protected ProgressDialog mLoadingDialog;
    /**
     * Non-null only while a binding exists; onDestroy uses it to decide whether to unbind.
     */
    private ServiceConnection mConnection;
    private ToolBar mToolbar;

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets keep AutoSize density adaptation and get sensor landscape; phones turn
        // adaptation off for this activity and are locked to portrait.
        boolean isPad = App.isPad();
        if (!isPad) {
            AutoSizeConfig.getInstance().stop(this);
        } else {
            AutoSizeConfig.getInstance().restart();
        }
        if (isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must run before super.onCreate(): AppCompat installs its own inflater factory there and
        // a LayoutInflater takes only one factory, so setting it first keeps this one, which still
        // delegates to AppCompat's createView.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new PrivateLayoutInflaterFactory(this));
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate() so finish() is legal here; returning skips layout,
        // service binding, initCreate() and initStatusBar().
        if (!App.isBaseLive()) {
            Logger.w("App isn't live. finish activity :", getLocalClassName());
            finish();
            return;
        }
        // A layout id of 0 means the subclass sets its content some other way.
        int layout = getContentLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        // A connection without a service class fails fast; with both, BIND_AUTO_CREATE starts the
        // service on bind if it isn't running.
        if ((mConnection = buildServiceConnection()) != null) {
            Class<? extends Service> service = getServiceClass();
            if (service == null) {
                throw new IllegalStateException("getServiceClass() lose...");
            }
            Intent intent = new Intent(this, service);
            bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
        }
        // initStatusBar() runs after initCreate(), so overrides of isDarkMode() or
        // fitsSystemWindows() can rely on state set up there.
        initCreate(savedInstanceState);
        initStatusBar();
    }

    protected BaseActivity getActivity() {
        return this;
    }

    /**
     * Always makes the status bar translucent; with the default isDarkMode() of true it also
     * switches the bar's mode, passing fitsSystemWindows() through.
     */
    protected void initStatusBar() {
        AppUtils.translucentStatus(this);
        if (isDarkMode()) {
            AppUtils.setStatusBarMode(this, true, fitsSystemWindows());
        }
    }

    protected abstract int getContentLayout();

    protected abstract void initCreate(Bundle savedInstanceState);

    /**
     * Paired with buildServiceConnection(): onCreate throws if only the connection is supplied.
     */
    protected Class<? extends Service> getServiceClass() {
        return null;
    }

    protected ServiceConnection buildServiceConnection() {
        return null;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContentView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initContentView();
    }

    private void initContentView() {
        getToolbar();
    }

    /**
     * Lazy lookup of R.id.tool_bar; when absent it returns null and tries again on the next call.
     * Once found, the reference and listener are kept, so a later setContentView does not look it
     * up again.
     */
    protected ToolBar getToolbar() {
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.tool_bar);
            if (mToolbar == null) {
                return null;
            }
            // One listener routes by the clicked child's id: the home icon defaults to
            // onBackPressed(), both right-side buttons share onRightClick(), and unknown ids are
            // ignored.
            mToolbar.setOnClickListener(view -> {
                switch (view.getId()) {
                    case android.R.id.home:
                        onLeftClick(view);
                        break;
                    case R.id.image_right_actionBar_second:
                        onRightSecondClick(view);
                        break;
                    case R.id.tool_bar_title:
                        onTitleClick(view);
                        break;
                    case R.id.btn_right_actionBar:
                    case R.id.image_right_actionBar:
                        onRightClick(view);
                        break;
                    default:
                        break;
                }
            });
        }
        return mToolbar;
    }

    protected void onLeftClick(View view) {
        onBackPressed();
    }

    protected void onTitleClick(View view) {
    }

    protected void onRightClick(View view) {
    }

    protected void onRightSecondClick(View view) {
    }

    protected boolean fitsSystemWindows() {
        return true;
    }

    public boolean isDarkMode() {
        return true;
    }

    protected final void fullScreen() {
        Window window = getWindow();
        // Hides the status and navigation bars in immersive-sticky mode and keeps the screen on;
        // final, so subclasses can't change the flag set.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public boolean isFinishing() {
        // Also true once destroyed, so the loading-dialog guards skip activities past onDestroy as
        // well as finishing ones.
        return super.isFinishing() || super.isDestroyed();
    }

    protected final void registerEventBus() {
        // After this call onEventAccept() receives RxBus events until onDestroy releases the
        // subscription.
        mDisposable = RxBus.get().subscribe(this);
    }

    @Override
    public void onEventAccept(int code, Object event) {

    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // When fragments report their own pages, the activity reports only session resume and
        // pause, not a page of its own; onPause mirrors this.
        if (!hasFragmentInActivity()) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
        MobclickAgent.onResume(this);
        // A dead app finishes the activity on every resume; otherwise the token age is checked and
        // the result is ignored here.
        if (!App.isBaseLive()) {
            Logger.w("App isn't live. finish activity :", getLocalClassName());
            finish();
        } else {
            tokenCheckOnResume();
        }
        if (App.isPad()) {
            AutoSize.autoConvertDensityOfGlobal(this);
        }
    }

    /**
     * @return true:pass
     */
    protected boolean tokenCheckOnResume() {
        // Returns false without further action when auto-login is off.
        if (!PreferenceUtils.getBoolean("file_user", "isAutomaticLogin", false)) {
            return false;
        }
        long loginTime = PreferenceUtils.get("file_common").getLong("token_update_time", 0);
        long now = System.currentTimeMillis();
        // Stale after 9 hours, i.e. 32,400,000 ms; a missing timestamp reads as 0, so now - 0
        // always exceeds it.
        if (now - loginTime > TimeUnit.HOURS.toMillis(9)) {
            ResponseBody responseBody = new ResponseBody<>(999999920, "");
            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void onResponse(Object responseBody) {

                }
            };
            // A stale token pushes a fixed-code ResponseBody through HttpCallback.onNext, whose
            // handling of that code decides what follows.
            httpCallback.onNext(responseBody);
            return false;
        }
        return true;
    }

    /**
     * Override to return true when hosted fragments record their own MobclickAgent pages, as
     * BaseFragment does.
     */
    protected boolean hasFragmentInActivity() {
        return false;
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        if (!hasFragmentInActivity()) {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
        MobclickAgent.onPause(this);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConnection != null) {
            // Called by hand because unbindService() does not trigger it, so the connection can
            // drop its service reference.
            mConnection.onServiceDisconnected(null);
            unbindService(mConnection);
        }
        // Nulling the field keeps a second pass from unbinding again.
        mConnection = null;
        // RxBus.release returns the value to store, which clears the field.
        mDisposable = RxBus.release(mDisposable);
        // Keeps a showing dialog from outliving the activity's window.
        dismissLoadingDialog();
    }

    /**
     * 事件传递给fragments
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        FragmentManager fs = getSupportFragmentManager();
        // Each direct BaseFragment may consume the event first; the first to return true stops
        // dispatch, including the activity's own. Nested child fragments are not visited.
        for (Fragment f : fs.getFragments()) {
            if (f instanceof BaseFragment) {
                if (((BaseFragment) f).dispatchTouchEvent(ev)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showLoadingDialog(CharSequence msg) {
        // Dismiss first, then refuse to show on a finishing or destroyed activity, so no dialog is
        // attached to a dying window.
        dismissLoadingDialog();
        if (isFinishing()) {
            return;
        }
        mLoadingDialog = LoadingDialog.show(this, msg);
    }

    public void showLoadingDialog() {
        dismissLoadingDialog();
        if (isFinishing()) {
            return;
        }
        mLoadingDialog = LoadingDialog.show(this, "加载中……");
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    public boolean isLoadingShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public <T extends Serializable> T getTExtra(final Intent in, final Bundle savedInstanceState,
                                                final String extra) {
        // Restored state wins: after recreation the value comes only from the Bundle, even if the
        // key is missing there and the intent has it. The unchecked cast fails at the caller if
        // the stored type isn't T.
        if (savedInstanceState == null) {
            return (T) in.getSerializableExtra(extra);
        }
        return (T) savedInstanceState.getSerializable(extra);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
