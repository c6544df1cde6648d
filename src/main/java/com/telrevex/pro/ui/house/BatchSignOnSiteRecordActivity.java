/*
 * Lists on-site records awaiting signature, grouped by case, in an expandable list where the user
 * ticks records and signs them in one batch. Records arrive 20 per page from NfcApi.getSiteRecords
 * for the comma-separated ids in orderIds. Pull-to-refresh calls loadRecords with page 1, and
 * load-more calls it with pageNum + 1; the adapter replaces its groups for page 1 and appends them
 * for later pages. Selection lives only in the adapter's set of flowIds, which the group, child
 * and select-all checkboxes all edit, and updateSelectedText redraws the tally after each change.
 * The batch button gathers the signers of every selected record, merges repeated persons and opens
 * SignatureActivity. Returning with RESULT_OK from signing or from picking another case clears the
 * selection and reloads page 1.
 */
package com.telrevex.pro.ui.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.DemolitionPersonBean;
import com.telrevex.pro.bean.SiteRecordBean;
import com.telrevex.pro.ui.cases.SelectCaseOrderActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lib.util.ActivityNavigator;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BatchSignOnSiteRecordActivity extends BaseActivity {

    /**
     * Request codes checked in onActivityResult; REQ_SIGN_EDIT and REQ_SIGN both clear the
     * selection and reload page 1.
     */
    private static final int REQ_SELECT_CASE = 1, REQ_SIGN_EDIT = 2, REQ_SIGN = 3;
    /**
     * ACTION_SIGN is the request code used for SignatureActivity; its value 3 equals REQ_SIGN, so
     * the signature result is handled by the REQ_SIGN branch.
     */
    private final int ACTION_REFRESH = 1, ACTION_LOAD_MORE = 2, ACTION_SIGN = 3;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefresh;
    @BindView(R.id.expand_list_view)
    public ExpandableListView mExListView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.btn_select_all)
    public CheckBox mSelect;
    @BindView(R.id.select_num)
    public TextView mSelectNum;
    @BindView(R.id.btn_batch)
    public TextView mBtnBatch;
    @BindView(R.id.search_btn)
    public TextView mBtnSearch;
    /**
     * Comma-separated order ids sent as sceneOrderIds; replaced when the user picks another case.
     */
    private String orderIds;
    private String orderName;
    private SiteRecordAdapter adapter;
    /**
     * Last page that returned rows; it stays unchanged when a page comes back empty, so if page 3
     * is empty, pageNum stays 2 and the next load-more asks for page 3 again.
     */
    private int pageNum = 1;
    /**
     * Despite its name, holds the total number of records across all loaded groups, recomputed
     * after every load; it is the denominator of the tally and the target that select-all must
     * reach.
     */
    private int selectedCount;

    /**
     * orderId may hold several ids joined by commas, since loadRecords splits it on commas.
     */
    public static void start(Context context, String orderId, String orderName) {
        Intent starter = new Intent(context, BatchSignOnSiteRecordActivity.class);
        starter.putExtra("orderIds", orderId);
        starter.putExtra("orderName", orderName);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.upload_file_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        orderIds = getIntent().getStringExtra("orderIds");
        orderName = getIntent().getStringExtra("orderName");
        getTitleBar().setTitle(orderName);
        mEmptyView.setText("暂无需要签署的现场记录");
        mBtnBatch.setText("批量签署");
        // Hides the btn_group view of the reused upload_file_activity layout.
        ActivityNavigator.findView(this, R.id.btn_group).setVisibility(View.GONE);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadRecords(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadRecords(pageNum + 1);
            }
        });
        // Fires the refresh listener, which requests page 1.
        mRefresh.startRefresh();
        adapter = new SiteRecordAdapter(this);
        mExListView.setAdapter(adapter);
        // 去掉分割线
        mExListView.setDivider(new ColorDrawable(0));
        mExListView.setChildDivider(new ColorDrawable(0));
        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // in updateSelectedText do not call toggleSelectAll again.
        mSelect.setOnClickListener(v -> onSelectAllClick(v));
        mBtnSearch.setVisibility(View.VISIBLE);
    }

    private void onSelectAllClick(View v) {
        toggleSelectAll();
    }

    @OnClick({R.id.btn_batch, R.id.search_btn})
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_batch:
            // Nothing is opened when no record is ticked.
            Set<String> flowIds = adapter.getSelectedFlowIds();
            if (flowIds.size() == 0) {
                ToastUtils.show("您还未选择");
                return;
            }

            ArrayList<DemolitionPersonBean> list = new ArrayList<>();// 展示列表
            // Walks groups and records in list order, keeps only records whose flowId is selected,
            // and merges their signers so each person appears once. Example: records A and B both
            // list a signer with the same name and content, with ids 7 and 9; A's entry is added
            // to the list, then B's id 9 is appended to it through addSignId.
            for (SiteRecordBean group : adapter.getGroups()) {
                if (group.logSignLogCaseFlowVos == null) continue;
                for (SiteRecordBean.SignLog log : group.logSignLogCaseFlowVos) {
                    if (flowIds.contains(log.flowId)) {
                        // 此子选项被选中，去重合并到要展示的列表里
                        for (DemolitionPersonBean person : log.signLogSignVoList) {
                            boolean contain = false;
                            for (DemolitionPersonBean best : list) {
                                if (person.isSamePerson(best.name, best.content)) {
                                    // 是同一人，追加id，合并到展示列表里
                                    best.addSignId(String.valueOf(person.id));
                                    contain = true;
                                    break;
                                }
                            }
                            if (!contain) {
                                list.add(person);// 不包含，放进展示列表
                            }
                        }
                    }
                }
            }
            Intent intent = new Intent(this, SignatureActivity.class);
            // The merged list goes as an extra; the OK result from the signature screen triggers a
            // reload.
            intent.putExtra("signPersonList", list);
            startActivityForResult(intent, ACTION_SIGN);
            break;

        case R.id.search_btn:
            SelectCaseOrderActivity.startForResult(this, orderIds, REQ_SELECT_CASE);
            break;
        }
    }

    @Override
    public void onRightClick(View v) {
        // The title-bar right button opens the same case picker as search_btn.
        SelectCaseOrderActivity.startForResult(this, orderIds, REQ_SELECT_CASE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns leave the list and the selection untouched.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
        case REQ_SELECT_CASE:
            if (data == null || getTitleBar() == null) return;
            String caseName = data.getStringExtra("orderName");
            // Long titles are cut: a 20-char name becomes its first 15 chars plus "...", 18 chars
            // in all.
            if (caseName != null && caseName.length() > 15) {
                caseName = caseName.substring(0, 15) + "...";
            }
            getTitleBar().setTitle(caseName);
            // The picked orderId replaces the filter. Old selections refer to the previous
            // records, so they are cleared before page 1 is reloaded.
            orderIds = data.getStringExtra("orderId");
            adapter.getSelectedFlowIds().clear();
            loadRecords(1);
            break;

        case REQ_SIGN_EDIT:
        case REQ_SIGN:
            // 签字完成，重新加载
            adapter.getSelectedFlowIds().clear();
            loadRecords(1);
            break;

        }
    }

    private void loadRecords(final int page) {
        String[] orderIdArr;
        // Null or empty ids send an empty sceneOrderIds array.
        if (null == orderIds || TextUtils.isEmpty(orderIds)) {
            orderIdArr = new String[0];
        } else {
            // Example: "12,34" becomes ["12", "34"] in the request.
            orderIdArr = orderIds.split(",");
        }
        JsonObject map = new JsonObject();
        map.addProperty("pageNum", page);
        map.addProperty("pageSize", 20);
        // This local JsonArray shadows the orderIds field for the rest of the method.
        JsonArray orderIds = new JsonArray();
        for (String s : orderIdArr) {
            orderIds.add(s);
        }
        map.add("sceneOrderIds", orderIds);
        ApiClient.create(NfcApi.class).getSiteRecords(map).compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<SiteRecordBean>>() {
            @Override
            public void onSuccess(List<SiteRecordBean> list) {
                // pageNum advances only when the page has rows.
                if (list != null && !list.isEmpty()) {
                    pageNum = page;
                }
                // Page 1 replaces the groups; later pages append to them.
                adapter.setData(list, page > 1);
                // Counts every record of every loaded group; for example, groups with 2 and 3
                // records give 5.
                selectedCount = 0;
                for (SiteRecordBean group : adapter.getGroups()) {
                    selectedCount += group.logSignLogCaseFlowVos != null ? group.logSignLogCaseFlowVos.size() : 0;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the refresh and the load-more indicators, shows the empty view when no
                // groups are loaded, and redraws the tally.
                mEmptyView.setVisibility(adapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                expandAllGroups();
                updateSelectedText();
            }
        });
    }

    private void expandAllGroups() {
        // Expands groups only while the last page with data is page 1, so appending later pages
        // does not expand groups again.
        if (pageNum != 1) return;// 非第一页，不处理
        // 展开所有的组
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mExListView.expandGroup(i);
        }
    }

    /**
     * 全选或全不选，会遍历所有组
     */
    private void toggleSelectAll() {
        // The box has already toggled when its click listener runs, so checked means every record
        // gets selected; groups with no records are skipped inside selectGroup.
        if (mSelect.isChecked() && adapter.getGroups() != null) {
            for (SiteRecordBean group : adapter.getGroups()) {
                adapter.selectGroup(group.logSignLogCaseFlowVos);
            }
        } else {
            // 清空
            adapter.getSelectedFlowIds().clear();
        }
        updateSelectedText();
        // Redraws every child and group checkbox from the selection set.
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedText() {
        int selected = adapter.getSelectedFlowIds().size();
        // Select-all shows as checked only when every loaded record is selected and there is at
        // least one: 5 of 5 checks it, while 4 of 5 or 0 of 0 leaves it unchecked.
        mSelect.setChecked(selected > 0 && selected == selectedCount);
        // Renders for example 已选3/5, with the selected count in blue and the total in grey.
        String format = String.format(Locale.CHINESE,
            "已选<font color=#2A81FF>%d</font>/<font color=#CCCCCC>%d</font>", selected,
            selectedCount);
        mSelectNum.setText(Html.fromHtml(format));
    }

    /**
     * Two-level adapter in which groups are cases and children are their SignLog records.
     * Selection is kept by flowId rather than by position, so it holds across appended pages and
     * rebinding.
     */
    public class SiteRecordAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private List<SiteRecordBean> groups;
        /** 已选中的 flowId */
        private Set<String> selectedFlowIds = new HashSet<>();

        public SiteRecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the live set, not a copy; the activity clears it and reads it directly.
         */
        public Set<String> getSelectedFlowIds() {
            return selectedFlowIds;
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Out-of-range positions and groups with a null record list count as 0 children.
            return groups == null || groups.size() <= groupPosition
                || groups.get(groupPosition).logSignLogCaseFlowVos == null
                    ? 0
                    : groups.get(groupPosition).logSignLogCaseFlowVos.size();
        }

        @Override
        public SiteRecordBean.SignLog getChild(int groupPosition, int childPosition) {
            // Returns null for a missing group, a null record list or an out-of-range child.
            return groups == null || groups.size() <= groupPosition
                || groups.get(groupPosition).logSignLogCaseFlowVos == null
                    ? null
                    : groups.get(groupPosition).logSignLogCaseFlowVos.size() <= childPosition
                        ? null
                        : groups.get(groupPosition).logSignLogCaseFlowVos.get(childPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View view, ViewGroup parent) {
            // Rows are recycled, so every widget below is reset from the current child, listeners
            // included; otherwise a row could keep another record's state.
            if (view == null) {
                view = inflater.inflate(R.layout.batch_sign_on_site_record_item_child, parent, false);
            }
            final SiteRecordBean.SignLog child = getChild(groupPosition, childPosition);
            // 获取子选项控件
            CheckBox checkBox = (CheckBox) ActivityNavigator.findView(view, R.id.check_child);
            // 获取子选项控件
            TextView itemText = (TextView) ActivityNavigator.findView(view, R.id.item_text);
            // 获取子选项控件
            TextView signSize = (TextView) ActivityNavigator.findView(view, R.id.sign_size);
            // 获取子选项控件
            ImageView arrowImg = (ImageView) ActivityNavigator.findView(view, R.id.item_arrow);
            View childContent = ActivityNavigator.findView(view, R.id.child_content);

            String signSizeStr = String.format(Locale.CHINESE, "签署人数：<font color=#2A81FF>%d</font>/%d", child.count,
                child.allCount);
            // The checked state comes from the selection set, and the tag carries the flowId that
            // onChildCheckClick toggles.
            checkBox.setChecked(selectedFlowIds.contains(child.flowId));
            checkBox.setTag(child.flowId);
            arrowImg.setTag(child);
            signSize.setText(Html.fromHtml(signSizeStr));
            itemText.setText(child.name);
            childContent.setTag(child);
            // Tapping the row or the arrow opens the record's detail and leaves the selection
            // unchanged.
            childContent.setOnClickListener(v -> onChildClick(v));
            checkBox.setOnClickListener(v -> onChildCheckClick(v));
            arrowImg.setOnClickListener(v -> onChildClick(v));
            return view;
        }

        private void onChildCheckClick(View v) {
            if (v.getTag() == null) return;
            String flowId = (String) v.getTag();
            // Toggles the flowId in the set and sets the box to match, then redraws the tally and
            // the group icons.
            boolean contain = selectedFlowIds.contains(flowId);
            if (contain) {
                selectedFlowIds.remove(flowId);
            } else {
                selectedFlowIds.add(flowId);
            }
            if (v instanceof CheckBox) {
                ((CheckBox) v).setChecked(!contain);
                refreshSelection();
            }
        }

        private void refreshSelection() {
            updateSelectedText();
            notifyDataSetChanged();
        }

        private void onChildClick(View v) {
            if (v.getTag() == null) return;
            SiteRecordBean.SignLog child = (SiteRecordBean.SignLog) v.getTag();
            // Opens PresenceRecordActivity for this record's flowId and name.
            PresenceRecordActivity.start(getActivity(), child.flowId, null, child.name, false, 2);
        }

        @Override
        public SiteRecordBean getGroup(int groupPosition) {
            return groups == null ? null : groups.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.upload_file_item_group, parent, false);
                // The divider line is hidden once, when the row is first inflated; recycled rows
                // keep that state.
                ActivityNavigator.findView(view, R.id.line).setVisibility(View.GONE);
            }
            SiteRecordBean group = getGroup(groupPosition);
            // 获取组选项控件
            CheckBox groupCheckbox = (CheckBox) ActivityNavigator.findView(view, R.id.group_checkbox);
            // 获取组选项控件
            TextView itemText = (TextView) ActivityNavigator.findView(view, R.id.item_text);
            // 获取组选项控件
            ImageView arrowImg = (ImageView) ActivityNavigator.findView(view, R.id.item_arrow);
            itemText.setText(group.caseName);
            // The arrow points up when the group is expanded and down when it is collapsed.
            arrowImg.setImageResource(isExpanded ? R.mipmap.ic_arrow_top : R.mipmap.ic_arrow_bottom);

            int groupState = getGroupState(group);
            // The tag carries the position that onGroupCheckClick passes to toggleGroup.
            groupCheckbox.setTag(groupPosition);
            // The drawable, not the checked flag, shows the group state: 3 draws the checked icon,
            // 1 the empty icon and 2 the half icon. For example, 2 of 3 records selected shows the
            // half icon.
            int check = groupState == 3
                ? R.mipmap.check_box_check
                : groupState == 1 ? R.mipmap.check_box_normal : R.mipmap.check_box_half;
            groupCheckbox.setButtonDrawable(check);
            groupCheckbox.setOnClickListener(v -> onGroupCheckClick(v));
            return view;
        }

        private void onGroupCheckClick(View v) {
            if (v.getTag() == null) return;
            if (R.id.group_checkbox == v.getId()) {
                int groupPosition = (int) v.getTag();
                ((CheckBox) v).setChecked(toggleGroup(groupPosition));
                refreshSelection();
            }
        }

        /**
         * 指定组的选中状态
         * <p>
         * 1=未选中；2=选中一部分；3=全部选中
         */
        private int getGroupState(SiteRecordBean group) {
            // A null group or a null record list reads as 1, meaning none selected.
            if (group == null || group.logSignLogCaseFlowVos == null) return 1;
            int selected = 0;
            for (SiteRecordBean.SignLog child : group.logSignLogCaseFlowVos) {
                if (selectedFlowIds.contains(child.flowId)) selected += 1;
            }
            if (selected == 0) return 1;
            // Example: 3 of 3 selected gives 3, and 1 of 3 gives 2.
            return selected == group.logSignLogCaseFlowVos.size() ? 3 : 2;
        }

        /**
         * 改变指定位置的组选中与否
         *
         * @return 最后组是否被选中
         */
        private boolean toggleGroup(int groupPosition) {
            SiteRecordBean group = getGroup(groupPosition);
            // A fully selected group is cleared, while a partly selected or unselected group
            // becomes fully selected. A group with no records changes nothing and reports false.
            boolean b = getGroupState(group) == 3;
            if (group.logSignLogCaseFlowVos == null || group.logSignLogCaseFlowVos.size() == 0) return false;
            if (b) {
                // 全部选中 ==> 全部没选中
                for (SiteRecordBean.SignLog child : group.logSignLogCaseFlowVos) {
                    selectedFlowIds.remove(child.flowId);
                }
                return false;
            } else {
                // 未选中 ==> 全部选中
                // 选中了一些 ==> 全部选中
                return selectGroup(group.logSignLogCaseFlowVos);
            }
        }

        /** @return true=组内有数据；false=组内无数据 */
        public boolean selectGroup(List<SiteRecordBean.SignLog> children) {
            // Only adds flowIds and never removes them; ids already selected stay once because the
            // set ignores duplicates.
            if (children == null || children.size() == 0) return false;
            for (SiteRecordBean.SignLog child : children) {
                // 子选项都被选中
                selectedFlowIds.add(child.flowId);
            }
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        public List<SiteRecordBean> getGroups() {
            return groups;
        }

        public void setData(List<SiteRecordBean> list, boolean append) {
            // When appending, a null page leaves the groups as they were and skips the redraw.
            // Otherwise the groups become a fresh list, which is empty for a null page.
            if (append) {
                if (groups == null) groups = new ArrayList<>();
                if (list == null) return;
                groups.addAll(list);
            } else {
                groups = new ArrayList<>();
                if (list != null) groups.addAll(list);
            }
            notifyDataSetChanged();
        }

    }

}
