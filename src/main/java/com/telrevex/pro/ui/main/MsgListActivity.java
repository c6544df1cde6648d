/*
 * Shows a titled message centre with two tabs, each backed by a MsgTabFragment for one message
 * type. initView builds the tabs and the fragments in one pass, hands the fragment list to a pager
 * adapter, and links the tab strip to the pager; pressing back always closes the screen with
 * RESULT_OK.
 */
package com.telrevex.pro.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

import core.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MsgListActivity extends BaseActivity {
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.viewpager)
    public ViewPager viewpager;

    /**
     * tabTitles and tabTypes are parallel: index 0 pairs the first title with type 0, index 1 the
     * second with type 1; the loop runs over tabTitles.length, so tabTypes must be at least as
     * long.
     */
    private String[] tabTitles = {"系统通知", "公告"};
    private int[] tabTypes = {0, 1};

    private List<MsgTabFragment> fragments = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        getTitleBar().setTitle("消息中心");
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
            fragments.add(MsgTabFragment.newInstance(tabTypes[i]));
        }
        // Behaviour value 1 makes the adapter resume only the fragment on screen, leaving the
        // other one merely started.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @androidx.annotation.Nullable
            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @NonNull
            @NotNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // Passing false means the tabs are not rebuilt automatically when the adapter later
        // reports a data change.
        tabLayout.setupWithViewPager(viewpager, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.msg_list_activity;
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
