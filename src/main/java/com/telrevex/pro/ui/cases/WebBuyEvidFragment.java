/*
 * Shows a case's flows as an expandable list in which each group is one flow and has exactly one
 * child: a panel with evidence, info and guide tabs, an add button and a RecyclerView. The flow
 * list comes from the hosting CaseDetailActivity. The detail of a flow is loaded the first time
 * its group is clicked: locally stored evidence is shown first, then it is merged with the server
 * response and kept in flowBeanMap by flow id. Each panel's EvidListAdapter reads that map for the
 * current tab. Event-bus events and activity results trigger reloads, and only one group stays
 * expanded at a time.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import com.lib.util.PermissionHelper;
import core.app.dialog.DialogBuilder;
import com.app.dialog.AddEvidPopup;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseFlowToolBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.EvidBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lib.log.AppLog;
import com.lib.util.ActivityNavigator;
import com.lib.util.PermissionHelper;

import io.reactivex.functions.Function;

import shared.holder.EvidItemHolder;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Case fields are copied once from the host activity's CaseBean and are passed on to evidence
 * rows, popups and verification helpers.
 */
public class WebBuyEvidFragment extends BaseFragment {

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.expand_list_view)
    public ExpandableListView mListView;
    private LayoutInflater inflater;
    private FlowExpandAdapter flowAdapter;
    /**
     * Set when an evidence row is clicked, so that a result for request code 4 removes the entry
     * from that same list.
     */
    private RecyclerView recyclerView;//最后点击的取证列表
    /**
     * Maps a flow id to the detailed flow returned by getFlowDetail, with its variables and merged
     * evidence. A missing key means the detail has not been loaded yet, and onGroupClick relies on
     * that to decide whether to fetch it. Both adapters read from this map.
     */
    private HashMap<String, CaseFlowBean> flowBeanMap = new HashMap<>();

    public String caseId;
    public String caseName;
    public String sonUserId;
    public String storageUserId;
    public String caseStatus;
    /**
     * Holds the activity's own list, because it is assigned and not copied. Group positions index
     * straight into it, and until it is set the adapter reports zero groups.
     */
    public ArrayList<CaseFlowBean> flowList;
    public String orgId;
    public String orgName;

    @Override
    public int getLayoutId() {
        return R.layout.webbuy_evid_fragment;
    }

    @Override
    public void onAttachContext(Context context) {
        // The fields are copied only when the host is CaseDetailActivity. With any other host they
        // stay null.
        if (context instanceof CaseDetailActivity) {
            CaseBean caseBean = ((CaseDetailActivity) context).caseBean;
            this.caseId = caseBean.caseId;
            this.caseName = caseBean.caseName;
            this.storageUserId = caseBean.storageUserId;
            this.sonUserId = caseBean.sonUserId;
            this.orgId = caseBean.orgId;
            this.orgName = caseBean.orgName;
            this.caseStatus = caseBean.caseStatus;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Visible rows that have exactly four children are treated as child panels whose fourth
        // child is the evidence RecyclerView. Any open swipe items there are closed before the
        // touch is passed on.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup childView = (ViewGroup) mListView.getChildAt(i);
            if (childView.getChildCount() == 4) {
                SwipeItemLayout.closeAllItems((RecyclerView) childView.getChildAt(3), ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to PermissionHelper, which pairs with the camera request made in
        // startQrScan.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only pull-to-refresh is used. It asks the activity to reload, and the spinner stops on
        // event 20, or at once when the host is not CaseDetailActivity.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshCase();
            }
        });
        inflater = getLayoutInflater();
        mListView.setNestedScrollingEnabled(false);
        mListView.setAdapter(flowAdapter = new FlowExpandAdapter());
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The detail is fetched only when it is not in the map yet. Returning false lets
                // the list expand or collapse as usual, so on a first expand the panel shows empty
                // lists until the load calls notifyDataSetChanged.
                CaseFlowBean item = flowBeanMap.get(flowList.get(groupPosition).flowCase.id);
                if (item == null) {
                    loadFlowDetail(groupPosition);
                }
                return false;
            }
        });
        // flowList is taken after super.onViewCreated, so until then the adapter reports zero groups.
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof CaseDetailActivity) {
            this.flowList = ((CaseDetailActivity) getActivity()).flowList;
            flowAdapter.notifyDataSetChanged();
        }
    }

    private void loadFlowDetail(int position) {
        // Out-of-range positions return without loading. This covers selectedGroup still being -1
        // when event 17 arrives before any group was expanded.
        if (position < 0 || position >= flowList.size()) return;
        final String flowId = flowList.get(position).flowCase.id;
        final List<EvidBean> snapshot;
        // The snapshot holds the local database evidence rows for the current user, case and flow.
        // It is null when there is no database or no logged-in user.
        if (null != App.getDb() && null != App.getCurrentUser()) {
            snapshot = App.getDb().query(EvidBean.class, "userId=? and caseId=? and flowId=?", new String[]{App.getCurrentUser().userId, caseId, flowId});
        } else {
            snapshot = null;
        }
        final CaseFlowBean target = flowBeanMap.get(flowId);
        // Cached rows are shown early only if the flow already has a detail entry. On a first load
        // the target is null, so nothing shows until the server answers.
        if (null != snapshot && null != target) {//先显示缓存数据
            target.evidList = new ArrayList<EvidBean>();
            target.evidList.addAll(snapshot);
            flowAdapter.notifyDataSetChanged();
        }
        CaseApi api = ApiClient.create(CaseApi.class);
        api.getFlowDetail(caseId, flowId)
                .map(ResponseObserver.transform(new Function<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject apply(JsonObject jsonObject) throws Exception {
                        CaseFlowBean item = new Gson().fromJson(jsonObject, CaseFlowBean.class);
                        item.groupToVarList();
                        // The server variables are also written into the flowList entry, because
                        // canTakeEvid and event 21 read variables from flowList and not from the
                        // map. The flowCase goes the other way, into the new bean.
                        CaseFlowBean caseFlowBean = flowList.get(position);
                        caseFlowBean.varList = item.varList;
                        item.flowCase = caseFlowBean.flowCase;
                        if (item.evidList == null) {
                            item.evidList = new ArrayList<EvidBean>();
                        }
                        // Local records win over server entries with the same evidId and go first.
                        // For example, server [A,B,C] and local [B',D] give [A,C] after the
                        // removals, then [B',D,A,C].
                        if (null != snapshot) {
                            //本地记录替换服务器返回的同一取证，并放在列表前面
                            for (EvidBean evid : snapshot) {
                                for (int i = 0; i < item.evidList.size(); i++) {
                                    EvidBean old = item.evidList.get(i);
                                    if (evid.evidId.equals(old.evidId)) {
                                        // The i-- keeps the index on the slot that just moved up,
                                        // so duplicates next to each other are both removed.
                                        item.evidList.remove(i--);
                                    }
                                }
                            }
                            item.evidList.addAll(0, snapshot);
                        }
                        // Any earlier entry for this flow is replaced. The original JSON is passed
                        // on unchanged.
                        flowBeanMap.put(flowId, item);
                        return jsonObject;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        flowAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 刷新案件数据
     */
    public void refreshCase() {
        // The host activity performs the reload. Without it there is nothing to reload, so the
        // refresh ends straight away.
        if (getActivity() instanceof CaseDetailActivity) {
            ((CaseDetailActivity) getActivity()).refreshCase();
        } else {
            mRefreshLayout.finishRefreshing();
        }
    }

    public void finishRefreshAndCollapse() {
        // The group is collapsed before the refresh starts, which in turn calls refreshCase.
        // selectedGroup keeps its value after a collapse, so a later event 17 reloads that same
        // group.
        if (flowAdapter.selectedGroup >= 0) {
            mListView.collapseGroup(flowAdapter.selectedGroup);
        }
        mRefreshLayout.startRefresh();
    }

    /**
     * There is one adapter per child panel's RecyclerView. The tab decides whether it lists
     * evidence (view type 0) or variables (view type 1). The guide tab lists nothing, because its
     * text is shown outside the list.
     */
    public class EvidListAdapter extends BaseAdapter<Object> {

        private int tabId;
        private int groupPosition;
        private CaseFlowBean flowBean;

        private EvidListAdapter() {
        }

        /**
         * The flow bean is looked up again on every bind, so it reflects the latest loaded detail.
         * A flow that is not loaded yet shows zero rows.
         */
        public void bindGroup(int tabId, int groupPosition) {
            this.tabId = tabId;
            this.groupPosition = groupPosition;
            final String flowId = flowList.get(groupPosition).flowCase.id;
            this.flowBean = flowBeanMap.get(flowId);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The guide tab has no rows, the info tab counts variables, and every other tab counts
            // evidence. A missing bean or list counts as zero.
            if (tabId == R.id.item_guide) return 0;
            if (tabId == R.id.item_info) {
                return null == flowBean || null == flowBean.varList ? 0 : flowBean.varList.size();
            }
            return null == flowBean || null == flowBean.evidList ? 0 : flowBean.evidList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one view type, chosen by the tab rather than by position.
            return tabId == R.id.item_info ? 1 : 0;
        }

        @Override
        public void removeItem(int position) {
            // Removal only happens on the evidence tab and ignores positions past the end. It
            // changes the cached bean, so the entry stays gone on later rebinds until the flow is
            // reloaded.
            if (tabId == R.id.item_evid) {//从取证列表中删除
                if (null != flowBean && null != flowBean.evidList && flowBean.evidList.size() > position) {
                    flowBean.evidList.remove(position);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Evidence rows are never built here, because onCreateViewHolder creates them through
            // EvidItemHolder without calling super.
            if (viewType == 0) {//取证项由EvidItemHolder创建
                return null;
            }
            return inflater.inflate(R.layout.case_info_edit_item, parent, false);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {//取证项
                // A swipe removal posts event 22 and then removes the row. A click records this
                // RecyclerView so that onActivityResult knows which list to change.
                EvidItemHolder evidItemHolder = new EvidItemHolder() {
                    @Override
                    public void onItemRemoved(RecyclerView recyclerView, int position) {
                        EventBus.getInstance().post(22);
                        removeEvidAt(recyclerView, position);
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        super.onItemClick(parent, view, position, id);
                        WebBuyEvidFragment.this.recyclerView = getRecyclerView();
                    }
                };
                return evidItemHolder.init(WebBuyEvidFragment.this
                        , storageUserId
                        , sonUserId
                        , caseId
                        , orgId
                        , caseStatus
                        , false
                ).createHolder(parent.getContext(), parent);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        private void onVarClick(CaseVarBean varBean, int varPosition, View v) {
            // Editing stops when VerifyHelper reports the case as closed. Otherwise the group and
            // variable positions are passed along with the variable.
            if (VerifyHelper.isCaseClosed(caseStatus, true, getContext())) {
                return;
            }
            VerifyHelper.editCaseVar((BaseActivity) getActivity(), varBean, orgId, groupPosition, varPosition);
        }

        @Override
        public void bindItem(ViewHolder holder, Object item, int position) {
            if (getItemViewType(position) == 0) {
                final EvidItemHolder evidItemHolder = EvidItemHolder.from(holder);
                if (null != evidItemHolder) {
                    final EvidBean evidBean = flowBean.evidList.get(position);
                    evidItemHolder.bind(evidBean, false, position);
                }
            } else {
                final CaseVarBean varBean = flowBean.varList.get(position);
                TextView title = holder.getView(R.id.tvTitle);
                TextView content = holder.getView(R.id.tvContent);
                title.setText(varBean.varName);
                // An ALL_WLXX variable with two or more values shows only its first value followed
                // by "、...". For example, values [x,y,z] show as "x、...". Any other type never
                // touches list and shows getVarValue.
                if (!"ALL_WLXX".equals(varBean.varType) || varBean.list.size() <= 1) {//不足2条，直接显示
                    content.setText(varBean.getVarValue());
                } else {
                    content.setText(String.format("%s、...", varBean.list.get(0).varValue));
                }
                // The listener is rebound on each bind, so it captures the variable and position
                // of the row as it is now.
                holder.itemView.setOnClickListener((view) -> {
                    onVarClick(varBean, position, view);
                });
            }
        }
    }

    /**
     * Groups are the flowList entries, each with a single panel child. The adapter also handles
     * clicks on every panel's tabs and add button, and selectedGroup is the last expanded group,
     * or -1 if none has been.
     */
    public class FlowExpandAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        private int selectedGroup = -1;

        private FlowExpandAdapter() {
        }

        /**
         * The checks run in order: case closed, not joined, flow info missing, previous flow
         * unfinished, then notary QR not verified. The first one that fails shows its message and
         * returns false. Only the first notary_qrcode variable is checked: if it has no value
         * entry, or its value is not empty, the loop breaks and evidence is allowed; an empty
         * value opens the scan dialog instead.
         */
        private boolean canTakeEvid(int groupPosition) {
            if (VerifyHelper.isCaseClosed(caseStatus, true, null
                    , getString(R.string.case_success_take_evid_tips)
                    , getString(R.string.case_stop_take_evid_tips))
            ) {
                return false;
            }
            if (ToastUtils.showIf(App.notJoined, getString(R.string.no_join_case))) {
                return false;
            }
            final CaseFlowBean item =
                    flowList != null ? flowList.get(groupPosition) :
                            null;
            if (item == null || item.flowCase == null) {
                ToastUtils.show("案件流程信息为空，请稍候或重新进入案件");
                AppLog.log("item.flowCase is null position =", groupPosition);
                return false;
            }
            if (!item.flowCase.noNeedPreFlow()) {
                new DialogBuilder().setMessage("请完成前一个流程后，再开始当前流程").setNegativeButton(null, null).show(getActivity());
                return false;
            }
            int sz = item.varList == null ? 0 : item.varList.size();
            for (int j = 0; j < sz; j++) {//如果存在验证公证员流程，需要验证
                final CaseVarBean varBean = item.varList.get(j);
                if ("notary_qrcode".equals(varBean.varType)) {//验证公证员二维码
                    final CaseVarValueBean notaryValueBean =
                            varBean.list != null && varBean.list.size() > 0 ?
                                    varBean.list.get(0) : null;
                    if (notaryValueBean == null || !TextUtils.isEmpty(notaryValueBean.varValue)) {
                        break;//未配置或已验证公证员，结束检查
                    }
                    CaseVarValueBean finalNotaryValueBean = notaryValueBean;
                    int finalJ = j;
                    new DialogBuilder()
                            .setMessage("当前环节在进行取证前，请先添加验证公证员")
                            .setPositiveButton(null, (dialog, which) -> {
                                startQrScan(finalNotaryValueBean, groupPosition, finalJ, dialog, which);
                            })
                            .show(getActivity());
                    return false;
                }
            }
            return true;
        }

        private void startQrScan(CaseVarValueBean notaryValueBean
                , int groupPosition, int finalJ, DialogInterface dialog, int which) {
            // The scan intent is stored in PermissionHelper.scanIntent before the camera
            // permission request with code 11118. The outcome returns through
            // onRequestPermissionsResult and onActivityResult.
            PermissionHelper.scanIntent = QrCodeRecognitionActivity.buildCaseVarIntent(getActivity()
                    , notaryValueBean.id
                    , notaryValueBean.caseId, notaryValueBean.flowId
                    , orgId
                    , groupPosition, finalJ);
            PermissionHelper.request(WebBuyEvidFragment.this
                    , 11118, "android.permission.CAMERA");
        }

        private void showEvidTools(CaseFlowBean flowBean, String flowId, View anchor) {
            final List<Integer> evidTypes = new ArrayList<>();
            // When no detail has been loaded for the flow, a toast is shown instead of the popup.
            // Otherwise each tool's evidType becomes one Integer entry in the popup's allowed
            // types.
            if (flowBean == null) {
                ToastUtils.show("无配置取证工具");
                return;
            }
            for (CaseFlowToolBean toolBean : flowBean.toolList) {
                evidTypes.add(Integer.valueOf(toolBean.evidType));
            }
            new AddEvidPopup(WebBuyEvidFragment.this
                    , "", caseId, storageUserId, sonUserId, "0", orgId, orgName
                    , caseName)
                    .setEvidTypes(evidTypes).setFlowId(flowId).show(anchor);
        }

        /**
         * The add button only starts the evidence checks and the tool popup, and leaves the
         * current tab alone. A tab click records its choice with setSelected on the tab views,
         * which getChildView reads back to restore the tab when a view is rebound.
         */
        private void bindChildPanel(View convertView, int tabId, int groupPosition) {
            final CaseFlowBean item =
                    flowList != null ? flowList.get(groupPosition) :
                            null;
            if (tabId == R.id.item_add) {
                if (canTakeEvid(groupPosition)) {
                    // item is not null here, because canTakeEvid returned false for a null item or
                    // a null flowCase.
                    final String flowId = item != null ? item.flowCase.id : null;
                    final CaseFlowBean flowBean = item != null
                            ? flowBeanMap.get(flowId)
                            : null;
                    VerifyHelper.runChecked(() -> {
                        showEvidTools(flowBean, flowId, convertView);
                    });
                }
                return;
            }
            final TextView editGuide = (TextView) ActivityNavigator.findView(convertView, R.id.item_guide_content);
            editGuide.setVisibility(tabId == R.id.item_guide ? View.VISIBLE : View.GONE);
            editGuide.setText(item != null ? item.flowCase.flowDesc : "");
            ActivityNavigator.findView(convertView, R.id.item_evid).setSelected(tabId == R.id.item_evid);
            ActivityNavigator.findView(convertView, R.id.item_info).setSelected(tabId == R.id.item_info);
            ActivityNavigator.findView(convertView, R.id.item_guide).setSelected(tabId == R.id.item_guide);

            ActivityNavigator.findView(convertView, R.id.item_guide_tips).setVisibility(tabId == R.id.item_guide ? View.VISIBLE : View.GONE);

            RecyclerView recyclerView = (RecyclerView) ActivityNavigator.findView(convertView, R.id.recycler_view);
            EvidListAdapter adapter = (EvidListAdapter) recyclerView.getAdapter();
            // The layout manager, divider and adapter are set up only once per RecyclerView. After
            // that the same adapter is simply rebound to the group and tab.
            if (null == adapter) {
                recyclerView.setLayoutManager(new LinearLayoutManager(convertView.getContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                recyclerView.setAdapter(adapter = new EvidListAdapter());
            }
            adapter.bindGroup(tabId, groupPosition);
        }

        @Override
        public void onClick(View v) {
            // A tab's grandparent is the panel root, whose tag holds the group position set in
            // getChildView. This depends on the tabs sitting exactly two levels below that root.
            View convertView = (View) v.getParent().getParent();
            bindChildPanel(convertView, v.getId(), (Integer) convertView.getTag());
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, the tab panel, so getChild and getChildId carry
            // no data.
            return 1;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Listeners are set again on every bind because views are recycled. The add button is
            // shown only when the flow's detail is loaded and hasAppEvidTools is true.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.webbuy_evid_item_child, parent, false);
            }
            ImageView ivAdd = (ImageView) ActivityNavigator.findView(convertView, R.id.item_add);
            View tabEvid = ActivityNavigator.findView(convertView, R.id.item_evid);
            View tabInfo = ActivityNavigator.findView(convertView, R.id.item_info);
            View tabGuide = ActivityNavigator.findView(convertView, R.id.item_guide);
            tabEvid.setOnClickListener(this);
            tabInfo.setOnClickListener(this);
            tabGuide.setOnClickListener(this);
            ivAdd.setOnClickListener(this);
            final CaseFlowBean item =
                    flowList != null ? flowList.get(groupPosition) :
                            null;
            if (item != null) {
                CaseFlowBean flowBean = flowBeanMap.get(item.flowCase.id);
                ivAdd.setVisibility(flowBean == null || !flowBean.hasAppEvidTools() ? View.GONE : View.VISIBLE);
            }
            // The tag must be set before bindChildPanel, because later tab clicks read the group
            // from it.
            convertView.setTag(groupPosition);
            // The tab is restored from the selection state, checking guide, then info, then the
            // evidence default. A view recycled from another group keeps that group's tab.
            int tabId = R.id.item_evid;
            if (tabGuide.isSelected()) {
                tabId = R.id.item_guide;
            } else if (tabInfo.isSelected()) {
                tabId = R.id.item_info;
            }
            bindChildPanel(convertView, tabId, groupPosition);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return flowList == null ? null : flowList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return flowList == null ? 0 : flowList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, and hasStableIds reports false to match.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.webbuy_evid_item_group, parent, false);
            }
            TextView tvText = (TextView) ActivityNavigator.findView(convertView, R.id.item_text);
            ImageView ivArrow = (ImageView) ActivityNavigator.findView(convertView, R.id.item_arrow);
            // The arrow follows the expanded state that the list passes in.
            ivArrow.setImageResource(isExpanded ? R.mipmap.ic_arrow_top : R.mipmap.ic_arrow_bottom);
            final CaseFlowBean item =
                    flowList != null ? flowList.get(groupPosition) :
                            null;
            if (item != null && item.flowCase != null) {
                tvText.setText(item.flowCase.flowName);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        //同一时间只展开一个分组
        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // For example, expanding group 0 and then group 2 collapses 0 and sets selectedGroup
            // to 2. Expanding the same group again collapses nothing.
            if (selectedGroup >= 0 && selectedGroup != groupPosition) {
                mListView.collapseGroup(selectedGroup);
            }
            selectedGroup = groupPosition;
        }
    }

    @Override
    public void onEvent(int evId, Object data) {
        // Events 5, 10 and 14 ask the activity to reload. Event 17 takes the fresh flowList and
        // reloads the selected group's detail, event 23 only redraws, and event 20 stops the
        // refresh spinner.
        if (5 == evId
                || 10 == evId
                || 14 == evId) {
            refreshCase();
        } else if (17 == evId) {
            if (getActivity() instanceof CaseDetailActivity) {
                this.flowList = ((CaseDetailActivity) getActivity()).flowList;
                flowAdapter.notifyDataSetChanged();
                loadFlowDetail(flowAdapter.selectedGroup);
            }
        } else if (23 == evId) {
            flowAdapter.notifyDataSetChanged();
        } else if (20 == evId) {
            mRefreshLayout.finishRefreshing();
        } else if (21 == evId) {
            // Event 21 carries a JSON object with a variable index ("position") and a
            // "groupPosition". Without both keys, or with a group out of range, it is ignored.
            JsonObject data1 = (JsonObject) data;
            if (data1 == null || !data1.has("position") || !data1.has("groupPosition")) return;
            int position = ResponseObserver.getInt(data1, "position");//varPosition
            int groupPosition = ResponseObserver.getInt(data1, "groupPosition");
            if (groupPosition < 0 || groupPosition >= flowList.size()) return;
            // When updated values are sent, they replace the variable's value list in the flowList
            // entry, but only if the variable index is in range.
            if (data1.has("updatedCaseVarValueBean")) {//刷新当前
                CaseFlowBean caseFlowBean = flowList.get(groupPosition);
                ArrayList<CaseVarBean> varList = caseFlowBean.varList;
                if (varList != null && position >= 0 && position < varList.size()) {
                    JsonElement jsonArray = data1.get("updatedCaseVarValueBean");
                    ArrayList<CaseVarValueBean> valueBeans = new Gson().fromJson(
                            jsonArray
                            , new TypeToken<ArrayList<CaseVarValueBean>>() {
                            }.getType());
                    CaseVarBean varBean = caseFlowBean.varList.get(position);
                    varBean.list = valueBeans;
                }
                // The map entry is swapped for the flowList bean only when one already exists, so
                // flows that were never loaded stay unloaded.
                if (null != flowBeanMap && null != flowBeanMap.get(caseFlowBean.flowCase.id)) {
                    flowBeanMap.put(caseFlowBean.flowCase.id, caseFlowBean);
                }
                flowAdapter.notifyDataSetChanged();
            }
            // The server detail is reloaded for the group every time, whether or not values were
            // sent.
            loadFlowDetail(groupPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored. Request 3, or any code that
        // PermissionHelper.handleResult accepts, reloads the case.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 3
                || PermissionHelper.handleResult(requestCode, resultCode)) {
            refreshCase();
        } else if (4 == requestCode) {
            if (data == null) return;
            // For request 4, a non-empty "name" extra means nothing is removed. Otherwise the
            // entry at "position" (default 0) is removed from the last clicked list.
            int position = data.getIntExtra("position", 0);
            if (!TextUtils.isEmpty(data.getStringExtra("name"))) {
                return;
            }
            removeEvidAt(recyclerView, position);
        }
    }

    /**
     * Only acts when the RecyclerView has an adapter. EvidListAdapter.removeItem then removes the
     * entry only when its tab is the evidence tab.
     */
    private void removeEvidAt(RecyclerView recyclerView, int position) {
        EvidListAdapter evidAdapter = (EvidListAdapter) recyclerView.getAdapter();
        if (null != evidAdapter) {
            evidAdapter.removeItem(position);
        }
    }
}
