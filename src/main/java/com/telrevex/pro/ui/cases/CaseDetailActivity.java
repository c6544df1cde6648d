/*
 * Shows one case on a screen with four top tabs, where each tab resets three sub-item buttons
 * (left, middle, right) and the fragment shown in the layout container. The case bean and two
 * flags come from the launching intent or, after recreation, from the saved state, and
 * onSaveInstanceState writes them back under the same keys. initView restores them, sets the
 * title, builds the tabs and calls refreshCase. refreshCase fetches every case variable through
 * CaseApi, splits the result into varList and flowList, and posts bus event 17 on success or 20 on
 * failure. Bus events can rename the title, reload the case or close the screen.
 */
package com.telrevex.pro.ui.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseAllVarBean;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.ui.cases.detail.EvidRemarkActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.web.WebFragment;
import com.google.android.material.tabs.TabLayout;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import d.g.i.t.g0.CaseMenuPopup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import common.util.view.DensityUtil;
import com.lib.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.Map;

/**
 * As WebFragment.ExtrasProvider it hands the web tab the values from getExtras.
 */
public class CaseDetailActivity extends BaseActivity implements WebFragment.ExtrasProvider{
    @BindView(R.id.tablayout)
    public TabLayout mTabLayout;
    @BindView(R.id.item_left)
    public TextView mItemLeft;
    @BindView(R.id.item_middle)
    public TextView mItemMiddle;
    @BindView(R.id.item_right)
    public TextView mItemRight;


    /**
     * Restored in initView; loadCase calls setIsOldCase on it when the fetched flow list is empty.
     */
    public CaseBean caseBean;
    /**
     * Null until the first successful load; loadCase treats a non-null varList or flowList as
     * already loaded.
     */
    public ArrayList<CaseVarBean> varList;
    public ArrayList<CaseFlowBean> flowList;
    /**
     * Null until loaded; onRightClick then passes false for both apply flags.
     */
    public CaseAllVarBean caseAllVar;

    /**
     * Carried through the intent and saved state together with the other extras.
     */
    private boolean hasCaseFlow;

    /**
     * A non-null saved state wins even if the key is missing from it, which yields false rather
     * than the intent value.
     */
    private boolean getBooleanExtraOrState(Intent intent,Bundle savedInstanceState, String key){
        boolean value;
        if(savedInstanceState == null){
            value = intent.getBooleanExtra(key,false);
        }else{
            value = savedInstanceState.getBoolean(key,false);
        }
        return value;
    }

    /**
     * @param tabIndex 默认选中端index
     * @param secondTabContent  选中tab页要显示的内容，false显示左侧第一个，true显示右侧第二个
     */
    public static Intent newIntent(Context context,CaseBean caseBean, int tabIndex, boolean secondTabContent){
        // "type" carries isNoAuthority, which initView copies into the global App.noAuthority.
        Intent intent = new Intent(context,CaseDetailActivity.class);
        intent.putExtra("type",caseBean.isNoAuthority());
        intent.putExtra("hasCaseFlow",caseBean.hasCaseFlow());
        intent.putExtra("caseBean",caseBean);
        intent.putExtra("tabIndex",tabIndex);
        intent.putExtra("secondTabContent",secondTabContent);
        return intent;
    }

    /**
     * Index -1 fails the index > -1 check in initTabs, so no tab is forced and no sub-item is
     * clicked.
     */
    public static void start(Context context, CaseBean caseBean){
        context.startActivity(newIntent(context, caseBean, -1, false));
    }

    @Override
    public int getLayoutId(){
        return R.layout.case_detail_activity;
    }

    @Override
    public boolean isTranslucent(){
        return true;
    }

    private void initTabs(){
        // Tabs already exist, so a second call must not add another listener and four more tabs.
        if(mTabLayout.getTabCount() != 0){
            return;
        }
        bindViews();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab){
                // Positions follow the order of the addTab calls below; case 1 is the second tab
                // added even though it is listed last.
                switch (tab.getPosition()){
                    case 0:
                        // With presence enabled, the left slot gets a class resolved by name
                        // through MainActivity and a middle button appears; otherwise only left
                        // and right are set.
                        if(App.isPresenceEnabled()){
                            applyTabLayout((Class) MainActivity.resolveClass("PresenceFragment"),"在场人员", PersonListFragment.class,"普通协作人",NotaryListFragment.class,"参与公证人员");
                        }else {
                            applyTabLayout(PersonListFragment.class, "案件协作人", null, null, NotaryListFragment.class, "参与公证人员");
                        }
                        break;
                    case 2:
                        applyTabLayout(RelatedCaseFragment.class,"关联案件",null,null,RelatedOrderFragment.class,"关联订单");
                        break;
                    case 3:
                        // isOldCase is read when the tab is selected, so it reflects setIsOldCase
                        // only if loadCase has already finished.
                        if(caseBean.isOldCase()){
                            applyTabLayout(CaseDetailFragment.class,"",null,null,null,"");
                            ActivityNavigator.setVisibility(mItemLeft,View.GONE);
                        }else{
                            applyTabLayout(CaseInfoFragment.class,"案件特殊信息",null,null,CaseDetailFragment.class,"案件基础信息");
                        }
                        break;
                    case 1:
                        // Only one fragment: the left button is hidden, and the right keeps a null
                        // tag, so onClick ignores it.
                        applyTabLayout(WebFragment.class, "", null, null, null, "");
                        ActivityNavigator.setVisibility(mItemLeft,View.GONE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab){

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab){

            }

            // Always makes the left button visible and selected and shows its fragment first. A
            // null class becomes a null tag, which makes that button inert in onClick. Callers
            // that hide the left button must do so after this call.
            private void applyTabLayout(Class<? extends BaseFragment> leftClass, String leftText, Class<? extends BaseFragment> middleClass, String middleText, Class<? extends BaseFragment> rightClass, String rightText){
                ActivityNavigator.setVisibility(mItemLeft, View.VISIBLE);
                mItemLeft.setText(leftText);
                mItemLeft.setSelected(true);
                mItemLeft.setTag(leftClass);
                mItemMiddle.setText(middleText);
                mItemMiddle.setSelected(false);
                mItemMiddle.setTag(middleClass);
                mItemRight.setText(rightText);
                mItemRight.setSelected(false);
                mItemRight.setTag(rightClass);
                ActivityNavigator.showFragment(CaseDetailActivity.this.getActivity(),leftClass,R.id.layout_container);
                // two items get wider buttons than three
                if (middleClass == null) {
                    int itemWidth = DensityUtil.dp2px(CaseDetailActivity.this.getActivity(), 150.0f);
                    setItemWidth(mItemLeft, itemWidth);
                    setItemWidth(mItemMiddle, 0);
                    setItemWidth(mItemRight, itemWidth);
                } else {
                    int itemWidth = DensityUtil.dp2px(CaseDetailActivity.this.getActivity(), 100.0f);
                    setItemWidth(mItemLeft, itemWidth);
                    setItemWidth(mItemMiddle, itemWidth);
                    setItemWidth(mItemRight, itemWidth);
                }
            }

            private void setItemWidth(View view,int width) {
                // The cast assumes each item sits in a LinearLayout. Params are reassigned only
                // when the width changes, which avoids a needless layout pass.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (lp.width != width) {
                    lp.width = width;
                    view.setLayoutParams(lp);
                }
            }
        });
        // TabLayout selects the first tab added, so onTabSelected runs for position 0 here; that
        // is why the listener is registered before the tabs.
        mTabLayout.addTab(mTabLayout.newTab().setText("参与人员"));
        mTabLayout.addTab(mTabLayout.newTab().setText("案件出证"));
        mTabLayout.addTab(mTabLayout.newTab().setText("关联信息"));
        mTabLayout.addTab(mTabLayout.newTab().setText("案件信息"));
        int index = getIntent().getIntExtra("tabIndex",-1);
        boolean secondTabContent = getIntent().getBooleanExtra("secondTabContent",false);
        if(index > -1){
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if(tab != null){
                tab.select();
                // After 300 ms the right item is clicked, replacing the left fragment that
                // tab.select showed. If that tab has no right class, the null tag makes the click
                // a no-op.
                if (secondTabContent) {
                    mTabLayout.postDelayed(() -> {
                        selectTabItem(secondTabContent);
                    }, 300);
                }
            }
        }
    }

    private void selectTabItem(boolean secondTabContent){
        if(secondTabContent){
            onClick(mItemRight);
        }else{
            onClick(mItemLeft);
        }
    }

    /**
     * Exactly one of the three buttons ends up selected. The tag is cast unchecked, relying on
     * applyTabLayout storing only BaseFragment classes.
     */
    @OnClick({R.id.item_left,R.id.item_middle,R.id.item_right})
    public void onClick(View v){
        Object o = v.getTag();
        if(o == null){
            return;
        }
        int id = v.getId();
        mItemLeft.setSelected(id == R.id.item_left);
        mItemRight.setSelected(id == R.id.item_right);
        mItemMiddle.setSelected(id == R.id.item_middle);
        ActivityNavigator.showFragment(getActivity(),(Class<? extends BaseFragment>)o,R.id.layout_container);
    }

    @Override
    public void initView(Bundle savedInstanceState){
        Intent intent = getIntent();
        // These must be restored before the title line below reads caseBean.caseName.
        App.noAuthority = getBooleanExtraOrState(intent,savedInstanceState,"type");
        hasCaseFlow = getBooleanExtraOrState(intent,savedInstanceState,"hasCaseFlow");
        caseBean = (CaseBean) getSerializableData(intent,savedInstanceState,"caseBean");

        getTitleBar().setTitle(caseBean.caseName);
        getTitleBar().setRightImage(R.mipmap.ic_more);
        initTabs();
        refreshCase();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // These keys mirror the ones read back by getBooleanExtraOrState and getSerializableData
        // in initView.
        outState.putBoolean("type", App.noAuthority);
        outState.putBoolean("hasCaseFlow",hasCaseFlow);
        outState.putSerializable("caseBean",caseBean);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRightClick(View v){
        // Both apply options stay disabled until caseAllVar has loaded.
        new CaseMenuPopup(this,this.caseBean).setApplyEnable(caseAllVar != null && caseAllVar.verifyCanApply(),caseAllVar != null && caseAllVar.terminationCanApply()).show(v);
    }

    @Override
    public void onTitleClick(View v){
        if(caseBean != null && caseBean.canChangeCaseName()){
            // Opens the remark editor to rename the case, with a 30-character limit, mode 3 and
            // the case description passed along.
            EvidRemarkActivity.startRemarkEdit(this,caseBean.caseName,"案件名称修改","请输入案件名称，最多30个字符",30,caseBean.caseId, 3,caseBean.caseDesc);
        }
    }

    /**
     * 用来判断流程是否结束，先判断有没有流程，再判断是否结束
     */
    public boolean hasFlowFinished() {
        // Returns true as soon as any flow is finished and false for a null or empty list. For
        // example, flows [unfinished, finished] give true.
        if(flowList != null && flowList.size() != 0){
            for(CaseFlowBean bean : flowList){
                if(bean.flowCase.isFlowFinish()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 用来判断流程控制是否结束，先判断有没有流程，再判断流程控制是否结束
     */
    public boolean hasFlowControlFinished() {
        // Returns true if any flow's control is finished, under the same null and empty rules as
        // hasFlowFinished.
        if(flowList != null && flowList.size() != 0){
            for(CaseFlowBean bean : flowList){
                if(bean.flowCase.isFlowControlFinsh()){
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshCase(){
        // With a null runnable the request always runs, even when data is already loaded, and no
        // loading dialog is shown.
        loadCase(null);
    }

    public void loadCase(final Runnable runnable){
        // With a runnable, cached lists make it run at once with no request. Otherwise it runs
        // only after a successful load; on failure the loading dialog is hidden and the runnable
        // never runs.
        if(runnable != null){
            if(this.varList != null || this.flowList != null){
                runnable.run();
                return;
            }
            showLoading(getString(R.string.loading));
        }
        ApiClient.create(CaseApi.class).getCaseAllVar(caseBean.caseId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>(){
            @Override
            public void onSuccess(JsonObject d){
                Gson gson = new Gson();
                caseAllVar = gson.fromJson(d,CaseAllVarBean.class);
                ArrayList<CaseVarBean> varList = caseAllVar.tyList;
                ArrayList<CaseFlowBean> flowList = caseAllVar.flowList;
                // An empty list replaces null so that the loop and the size check below are safe
                // and the flowList field is non-null after any successful load.
                if(flowList == null){
                    flowList = new ArrayList<>();
                }
                // Grouped variables are merged into the flat list before unused ones are pruned,
                // and each flow repeats the same steps on its own list.
                CaseFlowBean.groupListAddToVarList(caseAllVar.tyGroupList,varList);
                CaseVarBean.removeUnUsedCaseVar(varList);
                for(CaseFlowBean bean : flowList){
                    bean.groupToVarList();
                    CaseVarBean.removeUnUsedCaseVar(bean.varList);
                }
                CaseDetailActivity.this.varList = varList;
                CaseDetailActivity.this.flowList = flowList;
                // An empty flow list marks the case old, which changes what tab 3 shows the next
                // time it is selected.
                if(flowList.size() == 0){
                    caseBean.setIsOldCase();
                }
                if(runnable != null){
                    CaseDetailActivity.this.hideLoading();
                    runnable.run();
                }
                // Posted only after the fields are assigned, so listeners read the new lists.
                EventBus.getInstance().post(17);
            }

            @Override
            public void onFailure(){
                super.onFailure();
                if(runnable != null){
                    CaseDetailActivity.this.hideLoading();
                }
                EventBus.getInstance().post(20);
            }
        });
    }

    public String getTitleText(){
        // Returns an empty string rather than null when there is no title bar or title.
        return (getTitleBar() == null || getTitleBar().getTitle() == null) ? "" : getTitleBar().getTitle().toString();
    }

    @Override
    public Map<String, String> getExtras(){
        // "type" is always present; the case and organization ids are added only when caseBean is
        // set.
        Map<String,String> map = new ArrayMap<>();
        map.put("type","case");
        if(caseBean == null){
            return map;
        }
        map.put("caseId",caseBean.caseId);
        map.put("orgId",caseBean.orgId);
        return map;
    }

    @Override
    public void onEvent(int eventType, Object data){
        switch (eventType){
            case 1:
                // Index 1 of the String array carries the new case name.
                String[] d = (String[]) data;
                getTitleBar().setTitle(d[1]);
                if(caseBean != null){
                    caseBean.caseName = d[1];
                }
                break;
            case 19:
            case 31:
                refreshCase();
                break;
            case 9:
            case 25:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        VerifyHelper.onRequestPermissionsResult(getActivity(),requestCode,permissions,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A successful result for request 2 is reposted as bus event 2; every result is still
        // forwarded to VerifyHelper afterwards.
        if(requestCode == 2 && resultCode == RESULT_OK){
            EventBus.getInstance().post(2);
        }
        VerifyHelper.onActivityResult(this,requestCode,resultCode,data);
    }

    // the options menu is replaced by the case popup menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Returning false keeps the system menu hidden; the popup is anchored to the title bar.
        onRightClick(getTitleBar());
        return false;
    }
}
