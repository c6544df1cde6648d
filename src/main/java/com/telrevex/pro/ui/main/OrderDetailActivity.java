/*
 * Shows one order in three tabs: details, joined persons and cases. initView copies the order id,
 * expiry time, accepted flag, person name and order number from the launching Intent into public
 * fields that its fragments read. Selecting a tab replaces the content of R.id.layout_container
 * with the matching fragment through ActivityNavigator. The listener is registered before the tabs
 * are added, so adding the first tab selects it and loads the detail fragment.
 */
package com.telrevex.pro.ui.main;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

import core.app.ui.base.BaseActivity;
import core.app.ui.base.cases.CaseFragment;
import com.lib.util.ActivityNavigator;

public class OrderDetailActivity extends BaseActivity {


    @BindView(R.id.tablayout)
    public TabLayout mTabLayout;


    /**
     * Read from the "index" extra, with 0 when absent; OrderDetailFragment loads the order with
     * this id.
     */
    public long orderId;
    public long expireTime;
    public boolean accepted;
    public String personName;
    public String orderNum;

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public void initView(Bundle b) {
        Intent intent = getIntent();
        orderId = intent.getLongExtra("index", 0L);
        // Expiry time from the "text" extra. OrderDetailFragment compares it with
        // System.currentTimeMillis(), so a missing extra (0) makes the order count as expired and
        // hides its buttons.
        expireTime = intent.getLongExtra("text", 0L);
        // Read from the "type" extra; true means the order was already accepted.
        accepted = intent.getBooleanExtra("type", false);
        personName = intent.getStringExtra("person_name");
        orderNum = intent.getStringExtra("orderNum");
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order of the addTab calls below, so reordering those calls
                // changes which fragment each tab opens.
                switch (tab.getPosition()) {
                    case 0://订单详情
                        ActivityNavigator.replaceFragment(getDetailFragment(OrderDetailActivity.this), OrderDetailFragment.class, R.id.layout_container);
                        break;
                    case 1://关联人
                        ActivityNavigator.replaceFragment(getJoinFragment(OrderDetailActivity.this), OrderJoinFragment.class, R.id.layout_container);
                        break;
                    case 2://案件
                        ActivityNavigator.replaceFragment(getCaseFragment(OrderDetailActivity.this), CaseFragment.class, R.id.layout_container);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // TabLayout selects the first tab added, which fires the listener above for position 0.
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.notary_tab_order_info)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.notary_tab_order_join_person)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.notary_tab_order_case)));

    }

    @Override
    public int getLayoutId() {
        return R.layout.order_detail_activity;
    }


    public static BaseActivity getDetailFragment(OrderDetailActivity activity) {
        return activity.getActivity();
    }

    public static BaseActivity getJoinFragment(OrderDetailActivity activity) {
        return activity.getActivity();
    }

    public static BaseActivity getCaseFragment(OrderDetailActivity activity) {
        return activity.getActivity();
    }

}
