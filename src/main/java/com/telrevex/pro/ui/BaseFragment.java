/*
 * Base for the app's fragments: inflates getLayoutResId(), wires the toolbar's click ids to
 * overridable hooks, and forwards loading-dialog calls to a hosting BaseActivity. Visibility from
 * three sources, resume/pause, setUserVisibleHint and onHiddenChanged, feeds a shared counter so
 * MobclickAgent page start and end fire once per visible stretch. onAttach is final and calls
 * attachActivity(), which onCreateView calls again after a restore. BaseActivity offers each
 * instance touch events through dispatchTouchEvent() before handling them itself.
 */
package com.telrevex.pro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telrevex.pro.R;
import com.telrevex.pro.RxBus;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import jacky.widget.ToolBar;

public abstract class BaseFragment extends Fragment implements RxBus.OnEventListener {

    private Disposable mDisposable;
    private ToolBar mToolbar;

    /**
     * 可见计数，>0可见；=0不可见
     */
    private int showVisibleCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        // 0 gives no view, so getView() stays null and getToolbar() returns null.
        if (layoutId == 0) {
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        // Looked up right after inflation so the listener exists before onViewCreated runs.
        initToolbar(view);
        if (savedInstanceState != null) {
            // On restore, attachActivity runs again with the host activity after onAttach has
            // already passed the context.
            attachActivity(getActivity());
        }
        return view;
    }

    @Override
    public abstract void onViewCreated(View view, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    protected void onFragmentResume() {
        // Child fragments neither count nor report.
        if (isChildFragment()) {
            return;
        }
        // Only the 0→1 step starts a page. Example: onResume (1), then setUserVisibleHint(true)
        // (2) records no second start; hiding (1) and pausing (0) end the page once.
        if (++showVisibleCount != 1) {
            return;
        }
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    protected void onFragmentPause() {
        if (isChildFragment()) {
            return;
        }
        if (--showVisibleCount != 0) {
            return;
        }
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription ends with the view, not the fragment, so a recreated view needs
        // registerEventBus() again.
        mDisposable = RxBus.release(mDisposable);
    }

    public boolean isChildFragment() {
        return false;
    }

    protected void onLeftClick(View v) {
    }

    protected void onRightClick(View v) {
    }

    protected void onTitleClick(View v) {
    }

    protected void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected ToolBar getToolbar() {
        if (mToolbar == null) {
            // Retries on each call until found, since getView() is null before onCreateView and
            // after onDestroyView.
            initToolbar(getView());
        }
        return mToolbar;
    }

    private void initToolbar(View view) {
        if (view == null) {
            return;
        }
        mToolbar = view.findViewById(R.id.tool_bar);
        if (mToolbar == null) {
            return;
        }
        // Unlike BaseActivity, the second right image has no route here and falls to the ignored
        // default.
        mToolbar.setOnClickListener(v -> {
            switch (v.getId()) {
                case android.R.id.home:
                    onLeftClick(v);
                    break;
                case R.id.tool_bar_title:
                    onTitleClick(v);
                    break;
                case R.id.image_right_actionBar:
                case R.id.btn_right_actionBar:
                    onRightClick(v);
                    break;
                default:
                    break;
            }
        });
    }

    protected final void registerEventBus() {
        mDisposable = RxBus.get().subscribe(this);
    }

    @Override
    public void onEventAccept(int code, Object event) {
    }

    public void showLoadingDialog() {
        // Dialog calls do nothing when detached or hosted by an activity that isn't a
        // BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog("加载中…………");
        }
    }

    public void showLoadingDialog(CharSequence msg) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog(msg);
        }
    }

    public void dismissLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Return true to consume the event before the host activity and other fragments see it.
        return false;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    protected void attachActivity(Context context) {
    }

    public abstract int getLayoutResId();
}
