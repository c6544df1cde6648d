/*
 * Hosts a two-tab order screen whose content area swaps between an order-detail fragment and
 * interview list or opinion fragments. The first creation and every later intent both run through
 * onNewIntent. It copies the extras into public fields, resets to the first tab and reloads any
 * fragments already attached. Fragments read orderNo and notaryChecked from those fields, and the
 * detail fragment writes its loaded values back. Tab selection together with the two item labels'
 * selection decides which fragment fills R.id.container.
 */
package com.telrevex.pro.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;

import io.reactivex.Observable;

import jacky.widget.TextTabLayout;

import java.util.concurrent.TimeUnit;

public class NotaryCheckDetailActivity extends BaseActivity {
    @BindView(R.id.tabLayout)
    public TextTabLayout mTabLayout;
    @BindView(R.id.item_all)
    public TextView mItemAll;
    @BindView(R.id.item_recevie)
    public TextView mItemReceive;
    /**
     * Shared with the hosted fragments: onNewIntent fills notaryChecked, orderNo, notaryNoStatus
     * and notaryNoId from extras, and the detail fragment later overwrites notaryNoStatus and sets
     * productNo, documentPath and paperTitle after each successful load.
     */
    public boolean notaryChecked;
    public String orderNo;
    public int notaryNoStatus;
    public long notaryNoId;
    public String productNo;
    public String documentPath;
    public String paperTitle;


    /**
     * notaryNoId 0 matches the default onNewIntent uses when the extra is absent.
     */
    public static void startWithoutNotaryNo(Context context, int status, boolean isNotaryChecked, String orderNo) {
        launch(context, 0, status, orderNo, isNotaryChecked, false);
    }

    public static void startWithNotaryNo(Context context, long notaryNoId, int status, String orderNo) {
        launch(context, notaryNoId, status, orderNo, true, false);
    }

    /**
     * Every key written here is read back in onNewIntent; showOpinion true makes the second tab
     * get selected about 200 ms after the intent is handled.
     */
    public static void launch(Context context, long notaryNoId, int status, String orderNo, boolean notaryChecked, boolean showOpinion) {
        Intent intent = new Intent(context, NotaryCheckDetailActivity.class);
        intent.putExtra("notaryNoId", notaryNoId);
        intent.putExtra("notaryNoStatus", status);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isNotaryChecked", notaryChecked);
        intent.putExtra("showOpinion", showOpinion);
        context.startActivity(intent);
    }

    private void replaceFragment(Class<? extends Fragment> cls) {
        ActivityNavigator.replaceFragment(getSupportFragmentManager(), cls,
                R.id.container);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ActivityNavigator.findView(this, R.id.btn_msg).setVisibility(View.GONE);
        ActivityNavigator.findView(this, R.id.item_unrecevie).setVisibility(View.GONE);
        ActivityNavigator.setVisibility(ActivityNavigator.findView(this, R.id.layout_search), View.GONE);
        getTitleBar().setDisplayHomeAsUpEnabled(true);
        // Starting with item_all selected means a notary-checked order first switches to
        // InterviewListFragment, not the opinion.
        mItemAll.setSelected(true);
        mItemAll.setText("接谈列表");
        mItemReceive.setText("接谈意见");
        // Tab 0 shows the detail fragment; any other tab lets showContentFragment choose between
        // list and opinion from the item labels' selection.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showContentFragment(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        getTitleBar().setTitle("订单详情");
        setTabText(0, "订单详情");
        // Runs after the tab listener is registered, so tab changes made while reading the extras
        // reach showContentFragment.
        onNewIntent(getIntent());
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notary_check_detail;
    }

    /**
     * Both cases call showContentFragment(false); only the selection set just before differs, and
     * showContentFragment reads mItemAll.isSelected() to pick list or opinion.
     */
    @OnClick({R.id.item_all, R.id.item_recevie})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_all:
                mItemAll.setSelected(true);
                mItemReceive.setSelected(false);
                showContentFragment(false);
                break;
            case R.id.item_recevie:
                mItemAll.setSelected(false);
                mItemReceive.setSelected(true);
                showContentFragment(false);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras default to notaryChecked true, status -1 and notaryNoId 0.
        notaryChecked = intent.getBooleanExtra("isNotaryChecked", true);
        orderNo = intent.getStringExtra("orderNo");
        notaryNoStatus = intent.getIntExtra("notaryNoStatus", -1);
        notaryNoId = intent.getLongExtra("notaryNoId", 0);
        setTabText(1, notaryChecked ? "咨询与接谈" : "咨询意见");
        updateTabSelection(false);
        showContentFragment(true);
        // When the timer fires, selecting tab 1 with mItemReceive selected makes the listener show
        // InterviewOpinionFragment, whether notaryChecked is true or false.
        if (intent.getBooleanExtra("showOpinion", false))
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::selectReceiveTabDelayed);
        // 刷新子控件
        NotaryCheckDetailFragment detailFragment = ActivityNavigator.findFragment(getSupportFragmentManager(), NotaryCheckDetailFragment.class);
        InterviewListFragment listFragment = ActivityNavigator.findFragment(getSupportFragmentManager(), InterviewListFragment.class);
        InterviewOpinionFragment opinionFragment = ActivityNavigator.findFragment(getSupportFragmentManager(), InterviewOpinionFragment.class);
        // Each fragment found in the manager reloads, picking up the orderNo and flags just copied
        // into this activity's fields.
        if (detailFragment != null) detailFragment.reload();
        if (listFragment != null) listFragment.reload();
        if (opinionFragment != null) opinionFragment.reload();

    }

    /**
     * An index outside the tab count gives a null tab and nothing changes; the indicator width is
     * recomputed because the text length changed.
     */
    private void setTabText(int index, CharSequence text) {
        TabLayout.Tab tabAt = mTabLayout.getTabAt(index);
        if (tabAt != null) {
            tabAt.setText(text);
            mTabLayout.updateIndicatorWidth(tabAt);
        }
    }


    /**
     * Only the true branch touches the item labels' selection; false selects tab 0 and leaves it
     * as it was.
     */
    private void updateTabSelection(boolean secondSelected) {
        if (secondSelected) {
            mItemAll.setSelected(false);
            mItemReceive.setSelected(true);
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            if (tab != null) {
                tab.select();
            }
        } else {
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }

    private void showContentFragment(boolean showDetail) {
        if (showDetail) {
            ActivityNavigator.setVisibility(mItemAll, View.GONE);
            replaceFragment(NotaryCheckDetailFragment.class);
        } else {
            // A notary-checked order can show either list or opinion, picked by mItemAll's
            // selection; otherwise mItemAll is hidden and only the opinion fragment is used.
            if (notaryChecked) {
                ActivityNavigator.setVisibility(mItemAll, View.VISIBLE);
                replaceFragment(mItemAll.isSelected() ? InterviewListFragment.class : InterviewOpinionFragment.class);
            } else {
                ActivityNavigator.setVisibility(mItemAll, View.GONE);
                replaceFragment(InterviewOpinionFragment.class);
            }
        }
    }

    /**
     * The timer's Long value is ignored.
     */
    private void selectReceiveTabDelayed(Long aLong) throws Exception {
        updateTabSelection(true);
    }
}
