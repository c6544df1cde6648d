/*
 * Hosts three tabs (presence, common persons, notaries) that swap fragments into one container.
 * onViewCreated shows the presence tab first and records the child fragment manager that later tab
 * clicks reuse. Every touch on this fragment is also posted to the event bus before normal
 * dispatch.
 */
package com.telrevex.pro.ui.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.house.PresenceFragment;
import com.telrevex.pro.ui.order.OrderPersonListFragment;

import com.app.common.EventBus;
import core.app.ui.base.BaseFragment;

public class OrderJoinFragment extends BaseFragment {

    @BindView(R.id.item_common)
    public View mCommon;
    @BindView(R.id.item_present)
    public View mPresent;
    @BindView(R.id.item_notary)
    public View mNotary;

    /**
     * Set in showPresenceFragment; showFragment relies on it, so tab clicks work only after
     * onViewCreated.
     */
    public FragmentManager childFragmentManager;

    @Override
    public int getLayoutId() {
        return R.layout.fg_join;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before showPresenceFragment marks the presence tab selected.
        bindViews();
        showPresenceFragment();
    }

    private void showPresenceFragment() {
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // replace rather than add, so only one tab fragment occupies the container at a time.
        transaction.replace(R.id.layout_container_fg, new PresenceFragment());
        transaction.commit();
        mPresent.setSelected(true);
    }


    private void showFragment(BaseFragment fg) {
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.layout_container_fg, fg);
        transaction.commit();
    }

    @OnClick({R.id.item_present, R.id.item_common, R.id.item_notary})
    public void onClick(View view) {
        // Exactly one of the three tabs is marked selected, matching the clicked view.
        mPresent.setSelected(view.getId() == R.id.item_present);
        mCommon.setSelected(view.getId() == R.id.item_common);
        mNotary.setSelected(view.getId() == R.id.item_notary);

        switch (view.getId()) {
            case R.id.item_common:
                // A new fragment instance is created on each click, so switching back to a tab
                // does not keep its earlier state.
                showFragment(new OrderPersonListFragment());
                break;
            case R.id.item_notary:
                showFragment(new OrderNotaryListFragment());
                break;
            case R.id.item_present:
                showFragment(new PresenceFragment());
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 把触摸事件转发到事件总线
        EventBus.getInstance().post(41, ev);
        // The event is posted first and then handled normally; posting does not consume it.
        return super.dispatchTouchEvent(ev);
    }
}
