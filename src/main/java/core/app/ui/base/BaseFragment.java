/*
 * Fragment counterpart of BaseActivity, with its hooks tied to the view's lifecycle instead of the
 * activity's: the title bar and the bus subscription are set up with the view, and onDestroyView
 * releases them along with the loading dialog. A lazy fragment delays its subscription until
 * onHiddenChanged reports it shown. Loading dialogs go to the host BaseActivity when there is one,
 * and touches arrive from the host's dispatchTouchEvent, so a screen and its fragments share one
 * dialog and one touch path.
 */
package core.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.common.EventBus;
import com.telrevex.dialog.LoadingDialog;
import com.telrevex.pro.R;

import android.app.ProgressDialog;

import butterknife.ButterKnife;
import io.reactivex.disposables.Disposable;
import jacky.widget.ToolBar;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()}, binds the ButterKnife fields to the
 * view, wires the title bar (R.id.tool_bar) of the view and listens to the {@link EventBus}.
 * Subclasses do their set-up in onViewCreated.
 */
public abstract class BaseFragment extends Fragment implements EventBus.Listener {

    /**
     * Kept because getView is still null inside onCreateView; cleared in onDestroyView.
     */
    private View mRootView;
    private ToolBar mTitleBar;
    private Disposable mEventDisposable;
    /**
     * Loading dialog used when the host is not a {@link BaseActivity}.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs the hook only after the base class has attached.
        onAttachContext(context);
    }

    /**
     * Called when the fragment is attached to its host, before any view exists.
     */
    public void onAttachContext(Context context) {
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * False leaves the ButterKnife binding to the subclass ({@link #bindViews()}).
     */
    public boolean shouldBindViews() {
        return true;
    }

    /**
     * True defers the fragment's event-driven data work ({@link #onEvent}) until the fragment is
     * shown for the first time: a lazy fragment added hidden gets no bus events before that.
     */
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // Without a layout the fragment has no view, so no binding, no title bar and no
        // subscription are set up.
        if (layoutId == 0) {
            return null;
        }
        mRootView = inflater.inflate(layoutId, container, false);
        if (shouldBindViews()) {
            // Binds against mRootView, since the view has not been returned yet and getView is
            // still null.
            ButterKnife.bind(this, mRootView);
        }
        initTitleBar();
        // A lazy fragment created hidden waits for onHiddenChanged; any other fragment subscribes
        // at once.
        if (!isLazyLoad() || !isHidden()) {
            registerEvent();
        }
        return mRootView;
    }

    /**
     * (Re)binds the ButterKnife fields and listeners of this fragment to its view.
     */
    public void bindViews() {
        // Falls back to mRootView while the view is still being created.
        View view = getView() != null ? getView() : mRootView;
        if (view != null) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A non-null mRootView means a view exists, so showing a fragment without a view does not
        // subscribe; registerEvent ignores repeated calls.
        if (!hidden && mRootView != null) {
            registerEvent();
        }
    }

    @Override
    public void onDestroyView() {
        // The subscription lives with the view: a fragment whose view is rebuilt, for example from
        // the back stack, subscribes again in onCreateView.
        mEventDisposable = EventBus.dispose(mEventDisposable);
        // When this fragment has no dialog of its own, this hides the host's dialog, as
        // hideLoading shows.
        hideLoading();
        mTitleBar = null;
        mRootView = null;
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- title bar

    /**
     * False hides the title bar of the fragment's view; {@link #getTitleBar()} then returns null.
     */
    public boolean isTitleBarVisible() {
        return true;
    }

    /**
     * Finds the title bar (R.id.tool_bar) in the fragment's view and sends its back arrow to
     * {@link #onBackClick(View)}. Safe to call again.
     */
    public void initTitleBar() {
        View root = getView() != null ? getView() : mRootView;
        View view = root == null ? null : root.findViewById(R.id.tool_bar);
        if (!(view instanceof ToolBar)) {
            mTitleBar = null;
            return;
        }
        ToolBar bar = (ToolBar) view;
        if (!isTitleBarVisible()) {
            bar.setVisibility(View.GONE);
            mTitleBar = null;
            return;
        }
        bar.setVisibility(View.VISIBLE);
        // Only the back arrow is routed here; the title and right parts get no callbacks in a
        // fragment.
        bar.setOnClickListener(v -> {
            if (v.getId() == android.R.id.home) {
                onBackClick(v);
            }
        });
        mTitleBar = bar;
    }

    /**
     * The title bar of the fragment's view, or null when there is none or it is hidden.
     */
    public ToolBar getTitleBar() {
        // Looks up the bar again only while it is meant to be visible, as in BaseActivity.
        if (mTitleBar == null && isTitleBarVisible()) {
            initTitleBar();
        }
        return mTitleBar;
    }

    /**
     * The back arrow of the fragment's title bar; does nothing by default.
     */
    public void onBackClick(View view) {
    }

    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    // ---------------------------------------------------------------- loading dialog

    public void showLoading() {
        showLoading("加载中...");
    }

    /**
     * Uses the host screen's loading dialog, so a fragment and its screen never show two.
     */
    public void showLoading(CharSequence message) {
        FragmentActivity activity = getActivity();
        // Hosted in a BaseActivity, the fragment keeps no dialog itself and mLoadingDialog stays
        // null.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(message);
            return;
        }
        hideLoading();
        // Without a host, or with a finishing one, no dialog is shown.
        if (activity != null && !activity.isFinishing()) {
            mLoadingDialog = LoadingDialog.show(activity, message);
        }
    }

    public void hideLoading() {
        // The fragment's own dialog is handled first; only when it has none does the call hide the
        // host's dialog, whoever opened it.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    // ---------------------------------------------------------------- events

    /**
     * Starts delivering {@link EventBus} events to {@link #onEvent(int, Object)} until the view is
     * destroyed. The base does this when the view is created; calling it again has no effect.
     */
    public void registerEvent() {
        if (mEventDisposable == null || mEventDisposable.isDisposed()) {
            mEventDisposable = EventBus.getInstance().register(this);
        }
    }

    @Override
    public void onEvent(int code, Object data) {
    }

    // ---------------------------------------------------------------- touch

    /**
     * Called by {@link BaseActivity} for every touch while the fragment is shown; true consumes it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The default passes every touch on to the host's swipe tracking and views.
        return false;
    }
}
