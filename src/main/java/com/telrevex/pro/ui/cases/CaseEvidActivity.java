/*
 * Shows one case's evidence in a single container fragment: an EvidListFragment when the case is
 * old or its loaded flow list is empty, otherwise a FlowFragment whose shown flow follows the
 * selected tab. initView reads the CaseBean, puts the fragment in place, and for a case that is
 * not old calls loadCaseData. loadCaseData fetches every case variable and flow, builds one tab
 * and one popup menu item per flow in the same order, then calls initContent to fall back to the
 * evidence list when there are no flows. The loaded allVarBean and finished values later configure
 * the title-bar menu in onRightClick. Bus events rename the title, reload the current flow or
 * close the screen.
 */
package com.telrevex.pro.ui.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseAllVarBean;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.ui.cases.detail.EvidRemarkActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import d.g.i.t.g0.CaseMenuPopup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lib.util.ActivityNavigator;
import common.util.view.DensityUtil;

import jacky.widget.TextTabLayout;

import java.util.ArrayList;

public class CaseEvidActivity extends BaseActivity {

    @BindView(R.id.tablayout)
    public TextTabLayout mTabLayout;

    @BindView(R.id.select_tab)
    public View mSelectTab;

    /**
     * Case being shown; a null value read in initView finishes the screen at once, and event 1
     * keeps its caseName in step with the title.
     */
    public CaseBean caseBean;

    /**
     * The bean is stored under the "text" key, which initView reads back through
     * getSerializableData.
     */
    public static void start(Context context, CaseBean bean) {
        Intent intent = new Intent(context, CaseEvidActivity.class);
        intent.putExtra("text", bean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.case_evid_activity;
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    /**
     * Rebuilt on each load with item ids equal to tab positions, so picking an item selects the
     * matching tab.
     */
    public PopupMenu popupMenu;
    public ArrayList<CaseVarBean> varList;
    public ArrayList<CaseFlowBean> flowList;
    public CaseAllVarBean allVarBean;
    public FlowFragment flowFragment;
    /**
     * Taken from allVarBean.showFinish() and passed to CaseMenuPopup; it stays false until a load
     * succeeds.
     */
    public boolean finished = false;

    @Override
    public void initView(Bundle bundle) {
        caseBean = (CaseBean) getSerializableData(getIntent(), bundle, "text");
        if (caseBean == null) {
            finish();
            return;
        }

        boolean oldCase = caseBean.isOldCase(); // 旧案件无流程，直接显示证据列表

        getTitleBar().setTitle(caseBean.caseName);
        getTitleBar().setRightImage(R.mipmap.ic_more);

        // The tab selector stays hidden until loadCaseData finds more than three flows.
        mSelectTab.setVisibility(View.GONE);
        registerEvent();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // App.noAuthority is global state, so it is set from this case before any fragment is
        // created; initContent sets it again when it swaps fragments.
        App.noAuthority =  caseBean.isNoAuthority();
        // After a restore the container holds its fragment already; it is kept, not added again.
        Fragment restored = bundle == null ? null : getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored != null) {
            // Only a FlowFragment is kept in the field; a restored evidence list leaves
            // flowFragment null, and onRightClick and event 14 check for that.
            if (restored instanceof FlowFragment) {
                flowFragment = (FlowFragment) restored;
            }
        } else if (oldCase) {
            transaction.add(R.id.container, new EvidListFragment());
        } else {
            if (App.isNotary()) {
                // The fragment built by name must be a FlowFragment or a subclass of it, or this
                // cast throws ClassCastException.
                flowFragment = (FlowFragment) MainActivity.createFragmentByName("NotaryFlowFragment");
            } else {
                flowFragment = new FlowFragment();
            }
            transaction.add(R.id.container, flowFragment);
        }
        // On the restore path nothing was added, so this commits an empty transaction.
        transaction.commit();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position equals the flow's index in flowList because loadCaseData adds
                // tabs in flow order.
                int index = mTabLayout.getSelectedTabPosition();
                flowFragment.reloadFlow(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The indicator width is 26 dp converted to pixels for the current screen density.
        mTabLayout.setTabIndicatorWidth(DensityUtil.dp2px(this, 26));

        // Old cases load nothing from the network, so their tabs are hidden for good.
        if (oldCase) {
            ActivityNavigator.setVisibility(mTabLayout, View.GONE);
        } else {
            loadCaseData();
        }
    }

    // 没有流程时改为显示证据列表
    private void initContent() {
        // flowList must already be set, which onSuccess does before calling this; with at least
        // one flow the FlowFragment stays.
        if (flowList.size() > 0) {
            return;
        }

        hideLoading();
        ActivityNavigator.setVisibility(mTabLayout, View.GONE);
        App.noAuthority =  caseBean.isNoAuthority();
        // The bean is marked as old and the right menu is hidden, and replace swaps out the
        // FlowFragment added in initView.
        caseBean.setIsOldCase();
        getTitleBar().hiddenRight();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new EvidListFragment());
        transaction.commit();
    }

    @Override
    public void onRightClick(View view){
        if (caseBean == null) {
            return;
        }
        Pair<String ,Boolean > pair;
        // flowFragment is null for old cases and for a restored evidence list, so an empty flow id
        // and false are used instead.
        if(flowFragment != null){
             pair = flowFragment.getFlowIdWithBatchSort();
        }else{
            pair = new Pair<String ,Boolean > ( "", false );
        }

        // Batch sort is offered when either the fragment or allVarBean asks for it; before any
        // load, allVarBean is null and both apply options are off.
        new CaseMenuPopup(this, caseBean, finished)
                .setBatchSort(pair.second || (allVarBean != null && allVarBean.batchSortFlag),pair.first)
                .setApplyEnable( allVarBean != null && allVarBean.verifyCanApply(),
                 allVarBean != null && allVarBean.terminationCanApply()
                )
                .show(view);
    }

    @Override
    public void onTitleClick(View view) {
        if (caseBean == null || !caseBean.canChangeCaseName()) {
            return;
        }
        // The limit of 30 characters appears in both the hint and the max-length argument, so both
        // must change together.
        EvidRemarkActivity.startRemarkEdit(this,
                caseBean.caseName,
                "案件名称修改",
                "请输入案件名称，最多"+30+"个字符",
                30,
                caseBean.caseId,
                3,
                caseBean.caseDesc);
    }

    public void loadCaseData() {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .getCaseAllVar(caseBean.caseId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    public void onSuccess(JsonObject response) {
                        Gson gson = new Gson();
                        // Gson maps the whole response onto CaseAllVarBean; each of its three
                        // lists may be missing and is replaced by an empty list below.
                        allVarBean = gson.fromJson(response, CaseAllVarBean.class);
                        finished = allVarBean.showFinish();

                        ArrayList<CaseVarBean> list = allVarBean.tyList;
                        if(list == null){
                            list = new ArrayList<>();
                        }
                        ArrayList<CaseVarGroupBean> moreList = allVarBean.tyGroupList;
                        if(moreList == null){
                            moreList = new ArrayList<>();
                        }
                        ArrayList<CaseFlowBean> flows = allVarBean.flowList;
                        if(flows == null){
                            flows = new ArrayList<>();
                        }

                        // Group variables are merged into the flat list before unused variables
                        // are removed from it.
                        CaseFlowBean.groupListAddToVarList(moreList, list);
                        CaseVarBean.removeUnUsedCaseVar(list);

                        // Old tabs are removed so a reload does not add every flow a second time.
                        mTabLayout.removeAllTabs();
                        varList = list;
                        flowList = flows;

                        popupMenu = new PopupMenu(getActivityContext(CaseEvidActivity.this), mSelectTab);
                        Menu menu = popupMenu.getMenu();
                        // Menu item ids count up with the tabs; for example, the third flow gets
                        // id 2 and tab 2.
                        int index = 0;
                        for (CaseFlowBean flow : flows) {
                            String name = flow.flowCase.flowName;
                            mTabLayout.addTab(mTabLayout.newTab().setText(name));
                            menu.add(0, index, 0, name);

                            // Each flow's groups are merged into its own varList, which is then
                            // filtered the same way as the shared list.
                            flow.groupToVarList();
                            CaseVarBean.removeUnUsedCaseVar(flow.varList);
                            index++;
                        }
                        // Four or more flows show the selector and make the tabs scroll; three or
                        // fewer keep them fixed.
                        if (flows.size() > 3) {
                            mSelectTab.setVisibility(View.VISIBLE);
                            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        } else {
                            mSelectTab.setVisibility(View.GONE);
                        }
                        // Runs after the tabs are built; with zero flows it replaces the
                        // FlowFragment with the evidence list.
                        initContent();

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // getTabAt uses the menu item id as a tab index, which depends on
                                // the matching order set up in the loop above.
                                mTabLayout.getTabAt(menuItem.getItemId()).select();
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onEvent(int msgID, Object msg) {
        super.onEvent(msgID, msg);
        // Event 1 carries a String array whose second element is the new case name.
        if (msgID == 1) {
            String[] arr = (String[]) msg;
            getTitleBar().setTitle(arr[1]);
            if (caseBean != null) {
                caseBean.caseName = arr[1];
            }
            return;
        }
        // Event 14 reloads the flow of the selected tab, and does nothing when no FlowFragment is
        // shown.
        if (msgID == 14) {
            if (flowFragment == null) {
                return;
            }
            int index = mTabLayout.getSelectedTabPosition();
            flowFragment.reloadFlow(index);
            return;
        }

        // Events 25 and 9 both close the screen.
        if (msgID == 25) {
            finish();
        }
        if (msgID == 9) {
            finish();
        }
    }

    @OnClick(R.id.select_tab)
    public void onClick(View view) {
        if (view.getId() == R.id.select_tab) {
            // popupMenu is created in loadCaseData, and the selector is only made visible there.
            popupMenu.show();
        }
    }

    /**
     * Static accessors let the anonymous observer and other classes reach this activity's context
     * and initContent.
     */
    public static BaseActivity getActivityContext(CaseEvidActivity activity) {
        return activity.getActivity();
    }

    public static void refreshEvidContent(CaseEvidActivity activity) {
        activity.initContent();
    }

    @Override
    public void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Results go to the base class first, then to VerifyHelper.
        VerifyHelper.onActivityResult(this, i, i2, intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title-bar popup is shown in place of the options menu, and returning false keeps the
        // system menu from appearing.
        onRightClick(getTitleBar());
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also forwarded to VerifyHelper after the base class handles them.
        VerifyHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

}
