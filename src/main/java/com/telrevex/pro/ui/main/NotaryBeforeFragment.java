/*
 * Hosts a search box, a tab row and a filter popup above one child order list, and reloads that
 * child's first page whenever the tab, a search action or the filter choice changes. onViewCreated
 * wires the tab and search listeners, then adds or reveals the child through showChildFragment.
 * showChildFragment tags each child with its class's simple name, and findChildFragment later
 * finds the child by that same tag. The current filter value sits in selectedValue and the tab
 * choice is exposed through getSelectedTabType, so callers can read both. The filter popup is
 * built on the first query tap and reused after that.
 */
package com.telrevex.pro.ui.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.heightlight.ShowCaseView;
import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

import com.app.dialog.FilterPopup;
import core.app.guide.tips.TipsView;
import core.app.guide.listener.ShowCaseListener;
import core.app.guide.mask.ShowCaseMask;
import core.app.ui.base.BaseFragment;
import com.lib.util.ActivityNavigator;
import com.zenvatro.log.Logger;

import store.prefs.SpHelper;

import jacky.widget.SearchLayout;

import java.util.List;

public class NotaryBeforeFragment extends BaseFragment {


    @BindView(R.id.layout_search)
    public SearchLayout mSearchView;//搜索框
    @BindView(R.id.tabLayout)
    public TabLayout mTabLayout;
    @BindView(R.id.btn_query)
    public View btnQuery;
    /**
     * Built on the first tap of the query button and kept for later taps, so its dismiss listener
     * is attached only once.
     */
    public FilterPopup filterPopup;
    @BindView(R.id.textFilter)
    public TextView textFilter;

    /**
     * Holds the last filter choice, read from the tag stored under R.id.order_passed on the tapped
     * popup item; it stays null until the user picks something.
     */
    public String selectedValue;


    /**
     * 按类名标签查找子碎片
     *
     * @param cls 需要查找的碎片类
     */

    public static Fragment findChildFragmentFor(NotaryBeforeFragment fragment, Class cls) {
        return fragment.findChildFragment(cls);
    }

    /**
     * 按类名标签查找子碎片
     *
     * @param cls 需要查找的碎片类
     */
    private <T extends Fragment> T findChildFragment(@NonNull Class<T> cls) {
        // The tag must match the one showChildFragment used when adding. Two fragment classes with
        // the same simple name would share one tag.
        String fragmentTag = cls.getSimpleName();//得到碎片类标签
        //得到碎片类实例
        return (T) getChildFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Selecting a new tab reloads the child's list from page 1. Unselecting or reselecting the
        // current tab does nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((OrderFragment) findChildFragmentFor(NotaryBeforeFragment.this, OrderFragment.class)).loadOrders(1);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Every editor action triggers a reload, whatever its actionId or key event.
        mSearchView.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
        // On a first creation this adds the order list child; if the child manager already holds
        // one with that tag, it is only shown.
        showChildFragment(OrderFragment.class);
    }

    /**
     * Shows a one-time guide pointing at R.id.tv_out. The flag in "file_common" is written when
     * the guide appears, so every later call returns at once.
     */
    private void showHighlightTips(View view) {
        if (SpHelper.getBoolean("file_common", "init_hight_light_show")) {
            return;
        }
        // The tips layout is inflated without a parent; a tap on its vg_outside area dismisses the
        // guide.
        View vTips = LayoutInflater.from(getActivity()).inflate(R.layout.hight_light_tips, null, false);
        final ShowCaseView showCaseView = new ShowCaseView.Builder(getActivity())
                .setTipsView(new TipsView(vTips))
                .setMask(new ShowCaseMask(getActivity()))
                .setListener(new ShowCaseListener() {
                    @Override
                    public void onShow(ShowCaseView showCaseView) {
                        // The flag is saved on show, not on hide, so the guide is not shown again
                        // even if the user never dismisses it.
                        SpHelper.putBoolean("file_common", "init_hight_light_show", true);
                    }

                    @Override
                    public void onHide(ShowCaseView showCaseView) {

                    }
                })
                .setTarget(view.findViewById(R.id.tv_out));

        vTips.findViewById(R.id.vg_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCaseView.dismiss();
            }
        });
        showCaseView.show(getActivity());
    }


    /**
     * Always reports the action as handled by returning true; the typed text is not read here.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent e) {


        findChildFragment(OrderFragment.class).loadOrders(1);
        return true;
    }


    @OnClick({R.id.btn_query, R.id.btn_msg})
    public void onClick(View v) {
        // A detached fragment has no activity, and both branches below need one (for the colour
        // lookup and for navigation).
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_query:
                mSearchView.clear();
                // The dismiss listener restores the label colour each time the popup closes,
                // however it was closed.
                if (filterPopup == null) {
                    filterPopup = new FilterPopup(getContext(), false, view -> onFilterItemSelected(view));
                    filterPopup.getPopupWindow().setOnDismissListener(() -> {
                        resetFilterColor();
                    });
                }
                filterPopup.show(v);
                // Highlights the filter label while the popup is open; resetFilterColor undoes
                // this on dismiss.
                textFilter.setTextColor(ContextCompat.getColor(getActivity(), R.color.defaultColor));
                break;
            case R.id.btn_msg:
                ActivityNavigator.start(getActivity(), MessageActivity.class);
                break;
        }

    }

    private void onFilterItemSelected(View v) {
        // Each popup item must carry its value as a tag under R.id.order_passed; the value is
        // stored before the reload starts.
        selectedValue = v.getTag(R.id.order_passed).toString();
        findChildFragment(OrderFragment.class).loadOrders(1);
    }

    private void resetFilterColor() {
        textFilter.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_3));
    }


    @Override
    public int getLayoutId() {
        return R.layout.notary_before_fragment;
    }

    /**
     * 展示相同父容器下的不同子碎片（处理fragment跳转）
     *
     * @param cls 指定需要展示的子碎片类
     */
    private void showChildFragment(Class<? extends BaseFragment> cls) {
        String fragmentTag = cls.getSimpleName();
        //开启碎片事务
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment topFragment = fm.findFragmentByTag(fragmentTag);
        List<Fragment> fragmentList = fm.getFragments();
        // Skips null entries so a removed slot in the child list cannot break the loop.
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment == null) {
                    continue;
                }
                if (fragment == topFragment) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }

        if (topFragment == null) {
            //尚未添加，动态添加
            try {
                transaction.add(R.id.container, cls.newInstance(), fragmentTag);
            } catch (java.lang.InstantiationException e) {
                Logger.logError(e);
            } catch (IllegalAccessException e) {
                Logger.logError(e);
            }
        }
        //提交事务
        transaction.commit();
    }

    /**
     * Maps the selected tab position to a type string: 1 gives "1", 2 gives "2", and any other
     * value (0, or -1 when no tab is selected) gives "".
     */
    public String getSelectedTabType() {
        if (mTabLayout.getSelectedTabPosition() == 1)
            return "1";
        else if (mTabLayout.getSelectedTabPosition() == 2)
            return "2";
        return "";
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
        // The activity's back press runs only while the fragment is attached.
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Child fragments are not told when this parent is shown or hidden, so the flag is passed
        // on to each child.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onHiddenChanged(hidden);
            }
        }
    }
}
