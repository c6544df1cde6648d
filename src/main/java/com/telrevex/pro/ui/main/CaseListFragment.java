/*
 * Shows a paged, searchable, filterable list of cases in a RecyclerView and leaves the actual
 * loading and the handling of a finished multi-selection to subclasses. Pull-to-refresh and
 * load-more both call loadCases with the stored searchKeyword, and each filter tab opens a popup
 * whose pick callback saves its values into fields and starts a refresh, while its dismiss
 * callback restores the tab label. The inner adapter binds each case row and tags every clickable
 * child with its position so that clicks reach onItemAction. In select mode, row taps instead
 * toggle ids in a capped set. moreMenuPosition records which row's overflow menu is open, and
 * local evidence counts are read from the app database onto the beans before a redraw.
 */
package com.telrevex.pro.ui.main;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowToolBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.google.android.material.tabs.TabLayout;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.app.dialog.FilterPopup;
import core.app.popup.OrderPopup;
import core.app.popup.StatusPopup;
import core.app.popup.StepPopup;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import core.app.ui.base.action.CaseActionHelper;
import core.app.ui.base.action.EvidenceToolLauncher;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import app.common.db.Database;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.FormatUtils;
import common.util.SoftInputUtils;
import common.util.ToastUtils;

import jacky.widget.SearchLayout;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Subclasses must implement loadCases and submitSelection, and may override the hooks canSwipe,
 * canRemove, isReadOnly, onScheduleSaved and onScheduleRemoved to change row behaviour.
 */
public abstract class CaseListFragment extends BaseFragment {

    /**
     * Compared against CaseBean.caseStatus in bindStatus, where this value and STATUS_ACTIVE share
     * the same blue colour and the server-provided description.
     */
    public static final String STATUS_PENDING = "0";

    public static final String STATUS_ACTIVE = "1";

    /**
     * One adapter instance also acts as the click listener for every tagged child view; each tag
     * holds the row position, which onClick uses to find the bean.
     */
    public class CaseAdapter extends BaseAdapter<CaseBean> implements View.OnClickListener {

        /**
         * Upper bound on selectedIds: addSelection refuses the 101st id and shows a toast instead.
         */
        private static final int MAX_SELECT = 100;

        private Context context;
        /**
         * Refreshed each time a new row view is inflated in createItemView, not on bind, and
         * compared in bindItem with storageUserId and sonUserId to decide ownership.
         */
        private String currentUserId;
        /**
         * Read once from isReadOnly() when the adapter is built in initViews, so a subclass
         * override must already give its final answer at that point.
         */
        private boolean readOnly;


        public CaseAdapter(Activity context) {
            this.context = context;
            readOnly = isReadOnly();
        }

        /**
         * An icon shows only when its tool type is present and toolsVisibility is VISIBLE;
         * otherwise it is GONE. The position tag and listener are set either way.
         */
        private void bindEvidenceIcon(ImageView view, boolean visible, int visibility, int tag) {
            view.setVisibility(visible ? visibility : View.GONE);
            view.setTag(tag);
            view.setOnClickListener(this);
        }

        /**
         * Status must be non-null, because a switch on a null String throws NullPointerException.
         * Example: status "4" ignores statusDesc and shows fixed text in green; "3" and any
         * unknown code show statusDesc in grey.
         */
        private void bindStatus(TextView textView, String status, String statusDesc) {
            switch (status) {
                case STATUS_PENDING:
                case STATUS_ACTIVE:
                    setTextAndColor(textView, statusDesc, 0xFF2A81FF, 0);
                    break;
                case "4":
                    setTextAndColor(textView, "取证成功", 0xFF01D171, 0);
                    break;
                case "3":
                    setTextAndColor(textView, statusDesc, 0xFFBBBBBB, 0);
                    break;
                default:
                    setTextAndColor(textView, statusDesc, 0xFFBBBBBB, 0);
                    break;
            }
        }

        /**
         * Returns the view so calls can be chained. The tag is the row position, which onClick
         * casts back to int.
         */
        private View bindClickTag(View view, int tag) {
            view.setTag(tag);
            view.setOnClickListener(this);
            return view;
        }

        /**
         * A backRes of zero or less leaves the current background untouched; every caller here
         * passes 0, so only text and colour change.
         */
        private void setTextAndColor(TextView textView, String text, int colorInt, int backRes) {
            textView.setText(text);
            textView.setTextColor(colorInt);
            if (backRes > 0) {
                textView.setBackgroundResource(backRes);
            }
        }

        /**
         * Remove-button visibility and swiping are set once per inflated view rather than per
         * bind, so canRemove and canSwipe must stay constant for the fragment's lifetime.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            currentUserId = App.getCurrentUser() == null ? null : App.getCurrentUser().userId;
            View view = LayoutInflater.from(context).inflate(R.layout.case_item, parent, false);
            ActivityNavigator.findView(view, R.id.set_remove).setVisibility(canRemove() ? View.VISIBLE : View.GONE);
            SwipeItemLayout swipe = ActivityNavigator.findView(view, R.id.swipe);
            swipe.setCanSwipe(canSwipe());
            return view;
        }

        @Override
        public void bindItem(ViewHolder holder, CaseBean item, int positon) {
            // The blue background marks cases that have evidence waiting for review; all other
            // rows get the white selector.
            holder.getView(R.id.item_bg).setBackgroundResource(item.hasWaitReviewEvid()? R.drawable
                    .bg_blue_press_selector : R.drawable.bg_white_press_selector);
            holder.getTextView(R.id.case_name).setText(item.caseName);
            holder.getTextView(R.id.local_size).setText(item.getLocalEvidenceSize());
            holder.getTextView(R.id.review_size).setText(String.valueOf(item.waitAuditCount));
            TextView case_type = holder.getTextView(R.id.case_type);
            // The config name is preferred and the type name is the fallback; when both are empty
            // the label is hidden by the next line.
            case_type.setText(TextUtils.isEmpty(item.caseConfigName)?item.caseTypeName:item.caseConfigName);
            case_type.setVisibility(case_type.getText().length() == 0 ? View.GONE : View.VISIBLE);
            bindStatus(holder.getTextView(R.id.case_status), item.caseStatus, item.caseStatusDesc);
            // Example: with currentUserId "u1", storageUserId "u1" and sonUserId "u2", isSelf,
            // isMain and isCreator are all true, giving the sub-account tag with tools hidden;
            // with storageUserId "u9" and sonUserId "u1", only isMain is true, giving the
            // created-by-me tag.
            boolean isSelf = TextUtils.equals(currentUserId, item.storageUserId);
            //判断是否是该账户下创建的案件 主账号
            boolean isMain = isSelf || TextUtils.equals(currentUserId, item.sonUserId);
            //判断是否是该账户创建的案件
            boolean isCreator = isSelf && !TextUtils.isEmpty(item.sonUserId);
            //显示执行按钮
            holder.getView(R.id.btn_apply).setVisibility(item.showApply() ? View.VISIBLE : View.GONE);
            // The delete, add-person and apply buttons all carry the same position tag and are
            // told apart in onItemAction by their view id.
            bindClickTag(holder.getView(R.id.delete), positon);
            bindClickTag(holder.getView(R.id.btn_add_person), positon);
            bindClickTag(holder.getView(R.id.btn_apply), positon);
            // The related marker shows only outside select mode, and only when the case has a flow
            // and is related to another case.
            boolean onFlow = item.hasCaseFlow();
            //存在相关的取证
            holder.getView(R.id.case_related_marker).setVisibility(isSelectMode(CaseListFragment.this) ? View.GONE : onFlow && item
                    .isRelatedToOtherCase() ? View.VISIBLE : View.GONE);

            View checkView = holder.getView(R.id.iv_check);
            checkView.setVisibility(isSelectMode(CaseListFragment.this) ? View.VISIBLE : View.GONE);
            // The checked state is re-read from selectedIds on every bind, so a recycled row never
            // keeps a stale checkmark.
            checkView.setSelected(selectedIds.contains(item.caseId));
            ImageView caseLogo = holder.getImageView(R.id.case_logo);
            TextView caseTag = holder.getTextView(R.id.case_tag);

            // isCreator implies isMain, so this branch covers every case owned by the current user
            // through either id field.
            if (isCreator || isMain) {
                caseLogo.setImageResource(R.mipmap.ic_case_create);
                caseTag.setText(isCreator ? "子账号" : "我创建的");
            } else {
                caseLogo.setImageResource(R.mipmap.ic_case_group);
                caseTag.setText("协作取证");
            }
            //是否显示取证工具
            boolean showTools = !isCreator && !item.isCaseFinish() && !isSelectMode(CaseListFragment.this) && !readOnly;
            int toolsVisibility = showTools ? View.VISIBLE : View.GONE;
            List<CaseFlowToolBean> evidList = item.getQuickToolList();
            // Only the first three quick tools count. Example: types [5, 6, 8, 4] give the set {5,
            // 6, 8}, so the case_call icon stays hidden. Duplicate types collapse in the set.
            int limitSize = Math.min(evidList.size(), 3);
            holder.getView(R.id.space).setVisibility(limitSize == 0 ? View.GONE : View.VISIBLE);
            Set<Integer> evidTypes = new HashSet<>();
            for (int i = 0; i < limitSize; i++) {
                evidTypes.add(evidList.get(i).evidType);
            }
            // The whole tools container is hidden when no types are present or in select mode; the
            // individual icons are further gated by toolsVisibility.
            holder.getView(R.id.tools).setVisibility(evidTypes.size() == 0 || isSelectMode(CaseListFragment.this) ? View
                    .GONE : View.VISIBLE);

            bindEvidenceIcon((ImageView) holder.getView(R.id.case_photo), evidTypes.contains
                    (5), toolsVisibility, positon);
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_push), evidTypes.contains
                    (14), toolsVisibility, positon);
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_video), evidTypes.contains
                    (6), toolsVisibility, positon);
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_call), evidTypes.contains
                    (4), toolsVisibility, positon);
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_screen), evidTypes.contains
                    (15), toolsVisibility, positon);
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_record), evidTypes.contains
                    (8), toolsVisibility, positon);
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_local), evidTypes.contains
                    (16), toolsVisibility, positon);
            // The web icon covers two types, 1 and 89, matching the fallback lookup for case_web
            // in onItemAction.
            bindEvidenceIcon((ImageView) holder.getView(R.id.case_web), evidTypes.contains
                    (1) || evidTypes.contains(89), toolsVisibility, positon);
        }

        /**
         * Clicks are ignored in select mode and on untagged views. The tag is unboxed to an int
         * and passed with the view id and the bean from the outer adapter field, which refers to
         * this same instance.
         */
        @Override
        public void onClick(View view) {
            if (isSelectMode(CaseListFragment.this)) {
                return;
            }
            if (view.getTag() == null) {
                return;
            }
            final int tag = (int) view.getTag();
            onItemAction(view, view.getId(), tag, adapter.getItem(tag));
        }

        /**
         * In select mode, a tap toggles the case id and rebinds the row; if addSelection hits the
         * cap, the row stays unchecked. Otherwise, read-only lists do nothing, and other lists
         * close any open overflow menu near the row and open CaseEvidActivity.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSelectMode(CaseListFragment.this)) {
                View checkView = ActivityNavigator.findView(view, R.id.iv_check);
                CaseBean caseBean = getItem(position);
                String caseId = caseBean.caseId;
                if (checkView.isSelected()) {
                    selectedIds.remove(caseId);
                    checkView.setSelected(false);
                } else {
                    checkView.setSelected(addSelection(caseId));
                }
                notifyItemChanged(position);
            } else {
                if (readOnly) {
                    return;
                }
                notifyMoreMenu(CaseListFragment.this, mRecyclerView, R.id.layout_more, position);
                CaseEvidActivity.start(context, getItem(position));
            }
        }

        /**
         * Holds the case ids, not positions, so selections survive scrolling and rebinding; it is
         * emptied by clearSelection whenever select mode toggles.
         */
        private Set<String> selectedIds = new HashSet<>();

        /**
         * Returns whether the id was accepted. The size check runs before the add, so at 100 ids
         * even a duplicate is refused with the toast.
         */
        private boolean addSelection(String caseId) {
            if (selectedIds.size() >= MAX_SELECT) {
                ToastUtils.show(String.format(Locale.CHINESE, "最多允许%d条", MAX_SELECT));
                return false;
            }
            selectedIds.add(caseId);
            return true;
        }

        /**
         * A full rebind is needed so every visible checkmark is cleared, not just the changed
         * rows.
         */
        public void clearSelection() {
            selectedIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own set, so anything the caller changes in it changes the
         * adapter's selection state.
         */
        public Set<String> getSelectedIds() {
            return selectedIds;
        }
    }


    /**
     * Default for the hook read in createItemView; override to let rows swipe.
     */
    public boolean canSwipe() {
        return false;
    }

    /**
     * Called when the btn_ok button is clicked; subclasses read adapter.getSelectedIds() to act on
     * the chosen cases.
     */
    public abstract void submitSelection();

    /**
     * Every editor action, whatever its actionId, stores the typed text and starts a refresh; the
     * refresh listener then calls loadCases with this keyword and page 1. Returning true consumes
     * the action.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        searchKeyword = v.getText().toString();
        mRefreshLayout.startRefresh();
        return true;
    }

    /**
     * Target of the delayed post in selectTab.
     */
    private void showTabPopup(int tabIndex) {
        openTabPopup(tabIndex, mTabLayout);
    }

    /**
     * Set 200 ms after initTabs starts, so tab-selection events fired while the tabs are being
     * added reset the first tab instead of opening a popup.
     */
    private void markTabsReady() {
        tabsReady = true;
    }

    /**
     * Shows a loading indicator and sends the chosen date to the server. On success it writes the
     * date into the bean at index i and redraws only that row, so no reload is needed, then calls
     * the onScheduleSaved hook. The indicator is hidden in onFinish.
     */
    private void requestSchedule(String arrange, int i, CaseBean caseBean) {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .setCaseSchedule(caseBean.caseId, arrange)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject apiResponse) {
                        adapter.getItem(i).caseSchedule = arrange;
                        adapter.notifyItemChanged(i);
                        onScheduleSaved();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * Empty hook called after a schedule date has been saved and its row redrawn.
     */
    public void onScheduleSaved() {

    }

    /**
     * Empty hook shared by both the iv_time_delete and set_remove row actions.
     */
    public void onScheduleRemoved(View view, int i, CaseBean caseBean) {

    }

    /**
     * DatePicker months are zero-based, so one is added before formatting. Month and day pass
     * through FormatUtils.twoDigits and are joined with the year as year/month/day.
     */
    private void onDatePicked(int i, DatePicker datePicker, int year, int month, int day) {
        final String arrange = String.format(Locale.CHINESE, "%d/%s/%s", year, FormatUtils.twoDigits(month + 1),
                FormatUtils.twoDigits(day));
        requestSchedule(arrange, i, adapter.getItem(i));
    }

    /**
     * Passed to CaseActionHelper.apply as the follow-up callback; it opens the case with its
     * caseId and orgId through VerifyHelper.
     */
    private void openOrgCase(CaseBean caseBean) {
        VerifyHelper.openCase(getActivity(), caseBean.caseId, caseBean.orgId);
    }

    @BindView(R.id.layout_search)
    public SearchLayout mSearchView;
    @BindView(R.id.tabLayout)
    public TabLayout mTabLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    public View mEmptyView;
    @BindView(R.id.btn_cancel)
    public TextView mTvCancel;
    /**
     * Changed only by toggleSelectMode and read by the adapter through the static isSelectMode
     * accessor.
     */
    private boolean selectMode;
    public CaseAdapter adapter;
    /**
     * onLoadMore asks for currentPage + 1, but this class never updates the field, so the
     * subclass's loadCases must record the page it loaded.
     */
    public int currentPage = 1;

    public String searchKeyword;
    /**
     * Set by onEvent when a refresh event arrives while the fragment is hidden, and consumed by
     * onHiddenChanged when it is shown again.
     */
    public boolean pendingRefresh;
    public boolean tabsReady;

    /**
     * The key is passed back to StatusPopup to preselect the current choice; the label is shown,
     * shortened, on tab 0.
     */
    public String selectedStatusKey;
    public String selectedStatusLabel;
    public String stepFromContent;
    public String stepToContent;
    /**
     * Taken from the picked "to" step, unless that title is the all-steps entry, in which case it
     * comes from the "from" step; it is shown on tab 1.
     */
    public String stepTitle;

    /**
     * Created on first use and then reused, so its listeners are attached only once.
     */
    private StepPopup stepPicker;
    /**
     * Given to OrderPopup only when that popup is first created; later changes are not pushed to
     * the reused instance.
     */
    public String orderValue;
    public String orderTitle;
    private OrderPopup orderPicker;

    /**
     * This and the six fields below it are copied by readFilterTags from tags stored on the filter
     * popup's view, each converted with toString.
     */
    public String filterCreator;
    public String filterRelateOrder;
    public String filterApplyGroup;
    public String filterReviewExist;
    public String filterOverdueSoon;

    /**
     * Applied to the filter popup's option section each time tab 3 opens it.
     */
    public boolean filterVisible = true;
    public String filterOverdue;
    public String filterHideCase;
    private FilterPopup filterPicker;


    /**
     * Clears moreMenuPosition and, unless exclude is -1, redraws a ten-row window starting five
     * rows above it. Example: exclude 3 redraws rows 0–9; exclude 12 redraws rows 7–16.
     */
    private void refreshItemAt(RecyclerView recyclerView, @IdRes int repeat, int exclude) {
        moreMenuPosition = -1;
        if (exclude == -1) {
            return;
        }
        adapter.notifyItemRangeChanged(exclude < 5 ? 0 : exclude - 5, 10);
    }


    /**
     * Recounts local evidence for the current data and then redraws every row; used after activity
     * results and events 5 and 28.
     */
    private void reloadCases() {
        fillLocalEvidenceCount(adapter.getData());
        adapter.notifyDataSetChanged();
    }

    /**
     * -1 means no row's overflow menu is open; the iv_more action sets it to the row position.
     */
    private int moreMenuPosition = -1;

    /**
     * Static accessors through which the inner adapter and the scroll listener read and write this
     * fragment's private state.
     */
    public static int getMoreMenuPosition(CaseListFragment f) {
        return f.moreMenuPosition;
    }

    public static int setMoreMenuPosition(CaseListFragment f, int i) {
        return f.moreMenuPosition = i;
    }

    public static void notifyMoreMenu(CaseListFragment f, RecyclerView recyclerView, @IdRes int repeat, int exclude) {
        f.refreshItemAt(recyclerView, repeat, exclude);
    }

    public static boolean isSelectMode(CaseListFragment f) {
        return f.selectMode;
    }

    /**
     * A null list falls back to the adapter's data. If the list is empty, or there is no database
     * or current user, it returns without resetting counts. Otherwise all counts are zeroed, then
     * set from a per-case count of this user's local evidence rows. Example: rows (c1, 3) and (c7,
     * 2) with cases c1 and c2 give c1 = 3 and c2 = 0; c7 is ignored.
     */
    public void fillLocalEvidenceCount(List<CaseBean> caseList) {
        if (caseList == null) {
            caseList = adapter.getData();
        }
        Database db = App.getDb();
        UserBean userBean = App.getCurrentUser();
        if (caseList.size() == 0 || db == null || userBean == null) {
            return;
        }
        for (CaseBean caseBean : caseList) {
            caseBean.setLocalEvidenceSize(0);
        }

        String userId = userBean.userId;

        // The table and column names are formatted into the SQL, while userId is bound as a query
        // argument.
        Cursor cursor = db.rawQuery(String
                .format("SELECT %s, count(1) num FROM %s WHERE %s = ? GROUP BY %s", "caseId",
                        Database.tableName(EvidBean.class), "userId", "caseId"),
                new String[]{String.valueOf(userId)});
        if (cursor == null) {
            return;
        }
        // An empty result leaves every case at the zero set above.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        do {
            String caseId = cursor.getString(0);
            int count = cursor.getInt(1);
            Logger.debug("local evidence caseId =", caseId, "count", count);
            for (CaseBean caseBean : caseList) {
                if (TextUtils.equals(caseBean.caseId, caseId)) {
                    Logger.debug("local evidence caseId =", caseId, "count", count, "case name "
                            , caseBean.caseName);
                    caseBean.setLocalEvidenceSize(count);
                    break;
                }
            }
        } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * Shows the empty view exactly when the adapter has no items.
     */
    public void updateEmptyView() {
        boolean emptyList = adapter.isEmpty();
        mEmptyView.setVisibility(emptyList ? View.VISIBLE : View.GONE);
    }


    /**
     * Default for the hook read once by the adapter constructor; when true, row taps and evidence
     * tools are disabled.
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * filterKey may be null when no search is active; page is 1 for a refresh and currentPage + 1
     * for load-more.
     */
    public abstract void loadCases(String filterKey, int page);

    /**
     * Clears both the search box and the stored keyword, so later refreshes and load-mores also
     * run unfiltered. It loads directly, without the refresh animation.
     */
    public final void clearSearchAndLoad(int page) {
        mSearchView.clear();
        searchKeyword = null;
        loadCases(null, page);
    }

    /**
     * Silently ignores an out-of-range index, a missing tab, custom view or title. An empty text
     * keeps the existing label, so callers passing "" only toggle the highlight.
     */
    public void setTabState(int tabIndex, boolean select, String text) {
        if (tabIndex < 0 || tabIndex >= mTabLayout.getTabCount()) {
            return;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
        if (tab == null) {
            return;
        }
        View view = tab.getCustomView();
        if (view == null) {
            return;
        }
        CheckedTextView title = (CheckedTextView) view.findViewById(R.id.title);
        if (title == null) {
            return;
        }
        title.setSelected(select);
        title.setChecked(select);
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    /**
     * The index is resolved through StatusPopup's static tables, then a refresh reloads the list
     * with the new status.
     */
    private void onStatusPicked(int i) {
        selectedStatusKey = StatusPopup.keyAt(i);
        selectedStatusLabel = StatusPopup.labelAt(i);
        mRefreshLayout.startRefresh();
    }

    /**
     * Example: the label "ABCDEF" is shown as "ABCD..." while a four-character label stays whole.
     * With no label the tab is unhighlighted but keeps its old text, because setTabState ignores
     * empty text.
     */
    private void updateStatusTab() {
        setTabState(0, !TextUtils.isEmpty(selectedStatusLabel), TextUtils.isEmpty(selectedStatusLabel) ? ""
                : selectedStatusLabel.length() > 4 ? selectedStatusLabel.substring(0, 4) + "..." : selectedStatusLabel);
    }

    /**
     * from and to are null-checked only for content; the title is read from both directly.
     */
    private void onStepPicked(StepBean from, StepBean to) {
        stepFromContent = from != null ? from.content : "";
        stepToContent = to != null ? to.content : "";
        stepTitle = ("全部".equals(to.title) ? from.title : to.title).toString();
        mRefreshLayout.startRefresh();
    }

    private void updateStepTab() {
        setTabState(1, !TextUtils.isEmpty(stepTitle), TextUtils.isEmpty(stepTitle) ? ""
                : stepTitle.length() > 4 ? stepTitle.substring(0, 4) + "..." : stepTitle);
    }

    /**
     * The chosen order title also replaces the title bar text when a title bar exists.
     */
    private void onOrderPicked(String value, String title) {
        orderValue = value;
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
        orderTitle = title;
        mRefreshLayout.startRefresh();
    }

    private void updateOrderTab() {
        setTabState(2, !TextUtils.isEmpty(orderTitle), TextUtils.isEmpty(orderTitle) ? ""
                : orderTitle.length() > 4 ? orderTitle.substring(0, 4) + "..." : orderTitle);
    }

    /**
     * Each tag is converted with toString, so all seven tags must be set on the view before this
     * runs.
     */
    private void readFilterTags(View view) {
        filterCreator = view.getTag(R.id.case_creator).toString();
        filterRelateOrder = view.getTag(R.id.relate_order).toString();
        filterApplyGroup = view.getTag(R.id.case_apply_group).toString();
        filterReviewExist = view.getTag(R.id.review_is_exist).toString();
        filterOverdueSoon = view.getTag(R.id.overdue_soon_cb).toString();
        filterOverdue = view.getTag(R.id.overdue_cb).toString();
        filterHideCase = view.getTag(R.id.hide_case).toString();
        mRefreshLayout.startRefresh();
    }

    /**
     * On dismiss, the filter tab is unhighlighted whatever filters were chosen.
     */
    private void resetFilterTab() {
        setTabState(3, false, "");
    }

    /**
     * Each case highlights its tab before showing the popup, and the dismiss callback restores it.
     * The status popup is rebuilt each time with the current key, while the step, order and filter
     * popups are cached. An index outside 0–3 does nothing.
     */
    public void openTabPopup(int tabIndex, View anchor) {
        switch (tabIndex) {
            case 0:
                setTabState(0, true, "");
                new StatusPopup(getActivity())
                        .setSelectedKey(selectedStatusKey)
                        .setOnSelectListener(i -> onStatusPicked(i))
                        .setOnDismiss(() -> updateStatusTab())
                        .show(anchor);
                break;
            case 1:
                setTabState(1, true, "");
                if (stepPicker == null) {
                    stepPicker = new StepPopup(getActivity())
                            .setOnStepSelectListener((from, to) -> onStepPicked(from, to));
                    stepPicker.setOnDismiss(() -> updateStepTab());
                }
                stepPicker.show(anchor);
                break;
            case 2:
                setTabState(2, true, "");
                if (orderPicker == null) {
                    orderPicker = new OrderPopup(getActivity())
                            .setSelectedValue(orderValue)
                            .setOnOrderSelectListener((value, title) -> onOrderPicked(value, title));
                    orderPicker.setOnDismiss(() -> updateOrderTab());
                }
                orderPicker.show(anchor);
                break;
            case 3:
                setTabState(3, true, "");
                if (filterPicker == null) {
                    filterPicker = new FilterPopup(getActivity(), true, v -> readFilterTags(v));
                    filterPicker.getPopupWindow().setOnDismissListener(() -> resetFilterTab());
                }
                if (filterVisible) {
                    filterPicker.setOptionVisibility(View.VISIBLE);
                } else {
                    filterPicker.setOptionVisibility(View.GONE);
                }
                filterPicker.show(anchor);
                break;
        }
    }

    /**
     * The selection is cleared both when entering and when leaving select mode, and the cancel
     * button is visible only while select mode is on.
     */
    public void toggleSelectMode() {
        selectMode = !selectMode;
        CaseAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.clearSelection();
        }
        ActivityNavigator.setVisibility(mTvCancel, selectMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter must exist before it is set on the RecyclerView. The refresh listener is
     * attached before startRefresh, so the first load also goes through onRefresh with page 1.
     */
    private void initViews() {
        adapter = new CaseAdapter(getActivity());
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadCases(searchKeyword, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadCases(searchKeyword, currentPage + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The scroll listener closes any open overflow menu on scroll; when none is open
                // it returns early to avoid redraws.
                if (getMoreMenuPosition(CaseListFragment.this) == -1) {
                    return;
                }
                setMoreMenuPosition(CaseListFragment.this, -1);
                notifyMoreMenu(CaseListFragment.this, recyclerView, R.id.layout_more, recyclerView.getVerticalScrollbarPosition());
            }
        });
        mSearchView.setOnEditorActionListener((view, i, event) -> onSearchAction(view, i, event));
        mRefreshLayout.startRefresh();
    }

    /**
     * If isContextAlive reports no soft keyboard, the popup opens at once. Otherwise the search is
     * collapsed and the popup is posted 100 ms later.
     */
    public void selectTab(int tabIndex) {
        if (!isContextAlive()) {
            dismissSearch();
            openTabPopup(tabIndex, mTabLayout);
            return;
        }
        dismissSearch();
        mTabLayout.postDelayed(() -> showTabPopup(tabIndex), 100);
    }

    public void dismissSearch() {
        mSearchView.collapse();
    }

    /**
     * Despite the name, it returns SoftInputUtils.isShowing for the host activity.
     */
    public boolean isContextAlive() {
        return SoftInputUtils.isShowing(getActivity());
    }

    /**
     * The custom view is inflated without a parent and carries its own title; the icon is set only
     * when a positive resource id is given.
     */
    private TabLayout.Tab createTabView(String title, int icon) {
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setText(title);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.case_tab_layout, null);
        ((CheckedTextView) view.findViewById(R.id.title)).setText(title);
        if (icon > 0) {
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        }
        tab.setCustomView(view);
        return tab;
    }

    /**
     * The tab-count guard stops a second call from adding duplicate tabs and listeners. The
     * listener is registered before the tabs are added, so the selection fired during adding
     * reaches it while tabsReady is still false.
     */
    public void initTabs() {
        if (mTabLayout.getTabCount() != 0) {
            return;
        }
        mTabLayout.postDelayed(() -> markTabsReady(), 200);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText() != null) {
                    tab.getText().toString();
                }
                if (tabsReady) {
                    selectTab(tab.getPosition());
                } else {
                    setTabState(0, false, "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the already-selected tab does not fire onTabSelected, so reselection also
            // opens that tab's popup.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getText() != null) {
                    tab.getText().toString();
                }
                if (tabsReady) {
                    selectTab(tab.getPosition());
                }

            }
        });

        //重新创建tab
        mTabLayout.addTab(createTabView("案件流程", 0));
        mTabLayout.addTab(createTabView("案件类型", 0));
        mTabLayout.addTab(createTabView("订单案件", 0));
        mTabLayout.addTab(createTabView("筛选", R.mipmap.icon_shaixuan));
    }

    /**
     * Select mode starts off, so the cancel button is hidden before the title bar, list and tabs
     * are built in that order.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ActivityNavigator.setVisibility(mTvCancel, View.GONE);
        initTitleBar();
        initViews();
        initTabs();
    }

    @Override
    public void onBackClick(View v) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.case_list_fragment;
    }

    /**
     * Local counts are reloaded when this fragment's own request returns RESULT_OK, or when
     * EvidenceToolLauncher reports the result as one it handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean refresh = false;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            refresh = true;
        }
        if (refresh || EvidenceToolLauncher.isResultHandled(requestCode, resultCode)) {
            reloadCases();
        }
    }

    private static final int REQUEST_CODE = 12;

    /**
     * The cancel button leaves select mode via toggleSelectMode; btn_ok hands the selection to the
     * subclass. Both are ignored once detached from the activity.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_ok})
    public void onClick(View view) {
        if (getActivity() == null) {
            // do nothing.
            return;
        }
        switch (view.getId()) {
            case R.id.btn_cancel:
                toggleSelectMode();
                break;
            case R.id.btn_ok:
                submitSelection();
                break;
        }
    }

    /**
     * Default for the hook read in createItemView to show the per-row set_remove button.
     */
    public boolean canRemove() {
        return false;
    }

    /**
     * Forwards every permission result, together with this fragment, to EvidenceToolLauncher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EvidenceToolLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The tabIndex argument is not used; every call restarts a full refresh.
     */
    public void refreshTab(int tabIndex) {
        mRefreshLayout.startRefresh();
    }

    /**
     * For event 1 the payload is a String array of {caseId, newName}, and only the first matching
     * row is renamed and redrawn. Events 6, 7, 9, 22, 25 and 31 refresh the list, or defer the
     * refresh while hidden. Events 5 and 28 only recount local evidence; all others are ignored.
     */
    @Override
    public void onEvent(int what, Object type) {
        switch (what) {
            case 1:
                String[] caseInfo = (String[]) type;
                int j = 0;
                for (CaseBean caseBean : adapter.getData()) {
                    if (caseBean.caseId.equals(caseInfo[0])) {
                        caseBean.caseName = caseInfo[1];
                        adapter.notifyItemChanged(j);
                        break;
                    }
                    j++;
                }
                break;
            case 6:
            case 7:
            case 22:
            case 25:
            case 9:
            case 31:
                if (isHidden()) {
                    pendingRefresh = true;
                } else {
                    refreshTab(what == 9 ? mTabLayout.getTabCount() - 1 : 0);
                }
                break;
            case 5:
            case 28:
                reloadCases();
                break;
        }
    }

    /**
     * Runs the refresh deferred by onEvent once the fragment becomes visible again, clearing the
     * flag first so it happens only once.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pendingRefresh) {
            pendingRefresh = false;
            mRefreshLayout.startRefresh();
        }
    }

    /**
     * Any open overflow menu near the row is closed first. Row actions are matched on v.getId()
     * and each returns. Only unmatched ids fall through to the evidence-tool switch on v_id, which
     * the adapter passes as that same view id.
     */
    public void onItemAction(View v, int v_id, int position, CaseBean caseBean) {
        notifyMoreMenu(this, mRecyclerView, R.id.layout_more, position);
        switch (v.getId()) {
            case R.id.arrange_time:
                if (getActivity() == null) {
                    return;
                }
                // The date picker opens only when neither showIf call reports its condition, so
                // cases with status "3" or "4" get a toast instead.
                if (!ToastUtils.showIf("3".equals(caseBean.caseStatus), "案件已终止，无法设置排期")
                        && !ToastUtils.showIf("4".equals(caseBean.caseStatus), "案件为取证成功，无法设置排期")) {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                            (picker, year, month, day) -> onDatePicked(position, picker, year, month, day),
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum date is the current moment, so dates before today cannot be
                    // picked.
                    dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                    dialog.show();
                }
                return;
            case R.id.btn_add_person:
            case R.id.detail:
                if (getActivity() == null) {
                    return;
                }
                CaseDetailActivity.start(getActivity(), caseBean);
                return;
            case R.id.btn_apply:
                new CaseActionHelper((BaseActivity) getActivity(), caseBean).apply(caseBean.caseId,
                        () -> openOrgCase(caseBean));
                return;
            case R.id.iv_more:
                // Climbs four parents to reach the row root that holds layout_more, so this
                // depends on the nesting depth of iv_more in case_item.
                moreMenuPosition = position;
                ActivityNavigator.findView((View) v.getParent().getParent().getParent().getParent(),
                        R.id.layout_more).setVisibility(View.VISIBLE);
                return;
            case R.id.iv_time_delete:
                onScheduleRemoved(v, position, caseBean);
                return;
            // Tapping the open overflow layout itself hides it and marks no menu as open.
            case R.id.layout_more:
                moreMenuPosition = -1;
                v.setVisibility(View.GONE);
                return;
            // The delete, remove and stop actions each hide the menu container that directly holds
            // the tapped button.
            case R.id.set_delete:
                new CaseActionHelper((BaseActivity) getActivity(), caseBean).delete();
                ((View) v.getParent()).setVisibility(View.GONE);
                return;
            case R.id.set_remove:
                onScheduleRemoved(v, position, caseBean);
                ((View) v.getParent()).setVisibility(View.GONE);
                return;
            case R.id.set_stop:
                new CaseActionHelper((BaseActivity) getActivity(), caseBean).stop();
                ((View) v.getParent()).setVisibility(View.GONE);
                return;
            default:
                break;
        }
        CaseFlowToolBean node;
        switch (v_id) {
            case R.id.case_web://网络证据 网页
                // Type 89 is tried only when type 1 is absent, matching the web icon's visibility
                // rule in bindItem.
                node = caseBean.getEvidenceToolByType(1);
                if (node == null) {
                    //网络证据 虚拟菜单
                    node = caseBean.getEvidenceToolByType(89);
                }
                break;

            case R.id.case_video:
                node = caseBean.getEvidenceToolByType(6);
                break;
            case R.id.case_photo:
                //拍照
                node = caseBean.getEvidenceToolByType(5);
                break;
            case R.id.case_push: //直播
                node = caseBean.getEvidenceToolByType(14);
                break;
            case R.id.case_record: //录音
                node = caseBean.getEvidenceToolByType(8);
                break;
            case R.id.case_screen://录屏
                node = caseBean.getEvidenceToolByType(15);
                break;
            case R.id.case_call: //电话
                node = caseBean.getEvidenceToolByType(4);
                break;
            case R.id.case_local://本地
                node = caseBean.getEvidenceToolByType(16);
                break;
            // View ids without a tool mapping are logged and ignored, so nothing is launched.
            default:
                Logger.debug("取证工具 未知证据类型 evidType", -1);
                return;
        }
        // Hands the case and the chosen tool node to EvidenceToolLauncher, with this fragment as
        // the host for its activity and permission results.
        EvidenceToolLauncher.launch(this, caseBean, node);

    }

}
