/*
 * Template for the app's screens: onCreate runs a fixed order of hooks, and subclasses change
 * behaviour by overriding the boolean switches and empty callbacks rather than onCreate itself.
 * Window set-up comes in two phases, orientation and full screen before super.onCreate and status
 * bar flags after it. Every touch passes first to the visible BaseFragments, then through a
 * left-edge swipe detector. onDestroy undoes the loading dialog, the bus subscription and the
 * service binding.
 */
package core.app.ui.base;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.common.EventBus;
import com.telrevex.dialog.LoadingDialog;
import com.telrevex.pro.App;
import com.telrevex.pro.R;

import java.io.Serializable;
import java.util.List;

import butterknife.ButterKnife;
import common.util.ToastUtils;
import io.reactivex.disposables.Disposable;
import jacky.utils.AppUtils;
import jacky.widget.ToolBar;

/**
 * Base of the app's screens: sets the window mode, inflates {@link #getLayoutId()}, binds the
 * ButterKnife fields, wires the title bar (R.id.tool_bar), listens to the {@link EventBus}, binds an
 * optional service and then calls {@link #initView(Bundle)}, where subclasses do their set-up.
 */
public abstract class BaseActivity extends AppCompatActivity implements EventBus.Listener {

    /**
     * At most one dialog at a time: showLoading replaces it, while hideLoading and onDestroy clear
     * it.
     */
    private ProgressDialog mLoadingDialog;
    private ToolBar mTitleBar;
    /**
     * Checked by registerEvent, so a second call does not subscribe twice.
     */
    private Disposable mEventDisposable;
    /**
     * Kept together so that onDestroy unbinds exactly the connection bindService accepted;
     * mServiceBound holds bindService's return value, false when binding failed.
     */
    private ServiceConnection mServiceConnection;
    private boolean mServiceBound;

    /**
     * Swipe-back state from the last ACTION_DOWN: whether it began near the left edge, and where,
     * in raw screen pixels.
     */
    private boolean mSwipeTracking;
    private float mSwipeDownX;
    private float mSwipeDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate. applyStatusBar runs after it and starts from the decor's
        // current flags, so it builds on whatever refreshScreen set.
        applyOrientation();
        if (isFullScreen()) {
            refreshScreen();
        }
        super.onCreate(savedInstanceState);
        applyStatusBar();

        int layoutId = getLayoutId();
        // A screen that returns 0 builds its content itself in initView.
        if (layoutId != 0) {
            setContentView(layoutId);
            // Binding and the title bar need inflated content, so they run only when a layout was
            // set; a screen building its content in initView can call bindViews and initTitleBar
            // itself afterwards.
            bindViews();
            initTitleBar();
        }
        // Subscription and binding are requested before initView, so a subclass's initView runs
        // with both already in place.
        registerEvent();
        startBindService();
        initView(savedInstanceState);
    }

    /**
     * The layout of the screen; 0 means no layout is set by the base.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * Set-up of the screen, called once from onCreate after the content view is set and bound.
     */
    public void initView(Bundle savedInstanceState) {
    }

    /**
     * Second step of a screen's set-up: a screen that calls it at the end of
     * {@link #initView(Bundle)} loads its data here; screens without data to load keep this
     * default, which loads nothing.
     */
    public void initData() {
    }

    /**
     * (Re)binds the ButterKnife fields and listeners of this screen to its content view.
     */
    public void bindViews() {
        ButterKnife.bind(this);
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * True while the screen can still act on the user's input (it is neither finishing nor
     * destroyed); screens may add their own conditions.
     */
    public boolean checkStatus() {
        // Check this in callbacks that arrive after asynchronous work, before touching views or
        // showing dialogs.
        return !isFinishing() && !isDestroyed();
    }

    // ---------------------------------------------------------------- window mode

    /**
     * True keeps phones in portrait; pads are never locked.
     */
    public boolean isPortraitOnly() {
        return true;
    }

    /**
     * True lays the content out under a transparent status bar.
     */
    public boolean isTranslucent() {
        return false;
    }

    /**
     * True hides the status and navigation bars when the screen is created.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * True asks for dark status bar icons (light status bar), false for light ones.
     */
    public boolean isStatusBarDark() {
        return true;
    }

    /**
     * True lets a swipe from the left edge to the right close the screen like back.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    private void applyOrientation() {
        // App.isPad wins over isPortraitOnly: on a pad the orientation is left to the system.
        if (isPortraitOnly() && !App.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void applyStatusBar() {
        Window window = getWindow();
        View decor = window.getDecorView();
        // Starts from the decor's current flags, so bits set earlier, for example by
        // refreshScreen, stay, and only the bits below are added or removed.
        int flags = decor.getSystemUiVisibility();
        if (isTranslucent()) {
            // The translucent path clears the legacy translucent flag and draws a transparent bar
            // itself; LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The light-status-bar flag exists only from API 23 (M); older versions keep their default
        // icons whatever isStatusBarDark returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isStatusBarDark()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Cleared explicitly because the starting flags may already carry it.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Puts the window (back) into full screen: keeps the screen on and hides the status and
     * navigation bars in sticky immersive mode. Dialogs drop the immersive mode, so screens call
     * this again in onResume or when a dialog closes.
     */
    public void refreshScreen() {
        Window window = getWindow();
        // The FLAG_FULLSCREEN window flag and the system UI flags both hide the status bar; the UI
        // flags also hide navigation, and IMMERSIVE_STICKY lets a swipe show the bars briefly
        // without leaving the mode.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Replaces the decor's flags outright instead of OR-ing them, so a light-status-bar bit
        // set before is dropped.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Gives the window a transparent status bar over the screen's own background, with the icons
     * of {@link #isStatusBarDark()}, and keeps the content below the bar. For screens that set up
     * their window themselves in initView (e.g. after adding window flags).
     */
    public void initWindow() {
        // Works on the window directly, so it can run at any point after onCreate, unlike the
        // automatic applyStatusBar.
        AppUtils.translucentStatus(this);
        AppUtils.setStatusBarMode(this, isStatusBarDark(), true);
    }

    // ---------------------------------------------------------------- title bar

    /**
     * False hides the layout's title bar; {@link #getTitleBar()} then returns null.
     */
    public boolean isTitleBarVisible() {
        return true;
    }

    /**
     * False hides the back arrow of the title bar.
     */
    public boolean hasBackButton() {
        return true;
    }

    /**
     * Finds the title bar (R.id.tool_bar) of the content and routes its clicks: back to
     * {@link #onBackClick}, the title to {@link #onTitleClick}, the right text or image to
     * {@link #onRightClick} and the second right image to {@link #onRightSecondClick}.
     * Safe to call again, for example after the content view changed.
     */
    public void initTitleBar() {
        // Searches the whole content; a layout without R.id.tool_bar, or with a view of another
        // type under that id, leaves mTitleBar null.
        View view = findViewById(R.id.tool_bar);
        if (!(view instanceof ToolBar)) {
            mTitleBar = null;
            return;
        }
        ToolBar bar = (ToolBar) view;
        // A hidden bar is cleared from the field too, which is why getTitleBar returns null for
        // it.
        if (!isTitleBarVisible()) {
            bar.setVisibility(View.GONE);
            mTitleBar = null;
            return;
        }
        bar.setVisibility(View.VISIBLE);
        // Only turns the arrow off; a true value leaves the bar's own setting as it is.
        if (!hasBackButton()) {
            bar.setDisplayHomeAsUpEnabled(false);
        }
        // One listener for the whole bar; onTitleBarClick tells the parts apart by the id of the
        // view passed in.
        bar.setOnClickListener(this::onTitleBarClick);
        mTitleBar = bar;
    }

    private void onTitleBarClick(View v) {
        int id = v.getId();
        // Any id other than the five below is ignored.
        if (id == android.R.id.home) {
            onBackClick(v);
        } else if (id == R.id.tool_bar_title) {
            onTitleClick(v);
        } else if (id == R.id.image_right_actionBar_second) {
            onRightSecondClick(v);
        } else if (id == R.id.btn_right_actionBar || id == R.id.image_right_actionBar) {
            onRightClick(v);
        }
    }

    /**
     * The title bar of the content, or null when the layout has none or it is hidden.
     */
    public ToolBar getTitleBar() {
        // Looks up the bar again lazily, for example after a subclass set its content in initView;
        // when isTitleBarVisible is false it does not look and returns null.
        if (mTitleBar == null && isTitleBarVisible()) {
            initTitleBar();
        }
        return mTitleBar;
    }

    /**
     * Shows the refresh image at the right of the title bar (if the screen has one); a tap on it
     * calls {@link #onRightClick(View)}, where the screen reloads.
     */
    public void showRefreshButton() {
        ToolBar bar = getTitleBar();
        if (bar != null) {
            // With no visible bar nothing happens, so callers need no null check.
            bar.setRightImage(R.mipmap.ic_refresh);
        }
    }

    /**
     * The back arrow of the title bar; goes back by default.
     */
    public void onBackClick(View view) {
        // Goes through onBackPressed, so a screen's own back handling also applies to the arrow.
        onBackPressed();
    }

    public void onTitleClick(View view) {
    }

    public void onRightClick(View view) {
    }

    public void onRightSecondClick(View view) {
    }

    // ---------------------------------------------------------------- loading dialog

    public void showLoading() {
        showLoading("加载中...");
    }

    /**
     * Shows one modal loading dialog with the message; a dialog already shown is replaced.
     */
    public void showLoading(CharSequence message) {
        // Hiding first means a second call never leaves the earlier dialog shown without a
        // reference.
        hideLoading();
        // Showing a dialog on a finishing or destroyed activity can fail, so the call ends here
        // with no dialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mLoadingDialog = LoadingDialog.show(this, message);
    }

    /**
     * A short message for the user.
     */
    public void showToast(CharSequence message) {
        ToastUtils.show(message);
    }

    public void hideLoading() {
        // With nothing shown, only the field is reset.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    // ---------------------------------------------------------------- events

    /**
     * Starts delivering {@link EventBus} events to {@link #onEvent(int, Object)}. The base does
     * this in onCreate; calling it again has no effect.
     */
    public void registerEvent() {
        // A disposed subscription counts as none, so registering again after disposal subscribes
        // anew.
        if (mEventDisposable == null || mEventDisposable.isDisposed()) {
            mEventDisposable = EventBus.getInstance().register(this);
        }
    }

    /**
     * An event posted on the {@link EventBus}, delivered on the main thread until onDestroy.
     */
    @Override
    public void onEvent(int code, Object data) {
    }

    // ---------------------------------------------------------------- bound service

    /**
     * The service bound for the life of the screen, together with
     * {@link #createServiceConnection()}; null binds nothing.
     */
    public Class<? extends Service> getServiceClass() {
        return null;
    }

    public ServiceConnection createServiceConnection() {
        return null;
    }

    /**
     * Binds {@link #getServiceClass()} with the connection from {@link #createServiceConnection()}
     * when both are given. The base does this in onCreate; calling it again has no effect.
     */
    public void startBindService() {
        // mServiceBound comes from bindService's result, so after a failed bind a later call tries
        // again.
        if (mServiceBound) {
            return;
        }
        Class<? extends Service> service = getServiceClass();
        // A service class and a connection are both required; with either one missing nothing is
        // bound and onDestroy has nothing to undo.
        if (service == null) {
            return;
        }
        ServiceConnection connection = createServiceConnection();
        if (connection == null) {
            return;
        }
        mServiceConnection = connection;
        // BIND_AUTO_CREATE starts the service if it is not running yet.
        mServiceBound = bindService(new Intent(this, service), connection, Context.BIND_AUTO_CREATE);
    }

    // ---------------------------------------------------------------- extras

    /**
     * Reads a Serializable value: from the saved state when the screen is recreated, else from the
     * launch intent.
     */
    public Serializable getSerializableData(Intent intent, Bundle savedInstanceState, String key) {
        // containsKey is checked so that a key saved with a null value still wins over the intent;
        // a key absent from the saved state falls back to the launch intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getSerializable(key);
        }
        // A null intent and an absent extra both give null.
        return intent == null ? null : intent.getSerializableExtra(key);
    }

    // ---------------------------------------------------------------- touch

    /**
     * Touches go to the shown {@link BaseFragment}s first (one returning true consumes the touch),
     * then to the swipe-back tracking, then to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a fragment consumes a touch, neither the swipe tracker nor the views see it.
        if (dispatchToFragments(getSupportFragmentManager(), ev)) {
            return true;
        }
        // Tracking only watches and never consumes, so the views still get the whole gesture, even
        // one that ends in back.
        if (isSwipeBackEnabled()) {
            trackSwipeBack(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean dispatchToFragments(FragmentManager manager, MotionEvent ev) {
        // Hidden or detached fragments are skipped together with their children.
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isAdded() || fragment.isHidden()) {
                continue;
            }
            // Depth first: a fragment is asked before its children, and the first true ends the
            // walk.
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).dispatchTouchEvent(ev)) {
                return true;
            }
            if (dispatchToFragments(fragment.getChildFragmentManager(), ev)) {
                return true;
            }
        }
        return false;
    }

    private void trackSwipeBack(MotionEvent ev) {
        // Raw coordinates are in pixels, so the dp thresholds below are scaled by the screen
        // density.
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwipeDownX = ev.getRawX();
                mSwipeDownY = ev.getRawY();
                // Only a down within 20 dp of the left edge starts tracking; at density 3 that
                // means x ≤ 60 px.
                mSwipeTracking = mSwipeDownX <= 20 * density;
                break;
            case MotionEvent.ACTION_UP:
                if (mSwipeTracking) {
                    // Back fires when the finger moved right by more than a third of the window
                    // width, and at least 80 dp, and moved vertically less than half that
                    // distance; a 1080 px window at density 3 needs dx > max(360, 240) = 360 px
                    // with dy < dx / 2.
                    float dx = ev.getRawX() - mSwipeDownX;
                    float dy = Math.abs(ev.getRawY() - mSwipeDownY);
                    int width = getWindow().getDecorView().getWidth();
                    if (dx > Math.max(width / 3f, 80 * density) && dy < dx / 2) {
                        onBackPressed();
                    }
                }
                // Reset after every up, so each gesture is judged only once.
                mSwipeTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            // A second finger or a cancelled gesture ends tracking until the next down.
            case MotionEvent.ACTION_POINTER_DOWN:
                mSwipeTracking = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so no dialog stays attached to a window that is going
        // away.
        hideLoading();
        // Stops event delivery, so onEvent is not called on a destroyed screen.
        mEventDisposable = EventBus.dispose(mEventDisposable);
        if (mServiceBound && mServiceConnection != null) {
            // unbindService does not call onServiceDisconnected, so the screen is told here.
            mServiceConnection.onServiceDisconnected(null);
            unbindService(mServiceConnection);
        }
        // Reset unconditionally, so a screen whose bind failed ends in the same state as one that
        // was bound.
        mServiceBound = false;
        mServiceConnection = null;
        super.onDestroy();
    }
}
