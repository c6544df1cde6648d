/*
 * Shows a case's evidence list for selection and runs batch actions on the chosen items. The
 * activity reads case identifiers from its intent into static fields, and the nested fragment and
 * its adapter read those fields directly. ItemFragment loads rows from the local database and then
 * from the server. It keeps the chosen evidence IDs in selectedIds, capped at 100, and redraws a
 * count label. Its buttons pass those IDs, or the matching beans, to the batch-save, batch-issue,
 * remark or group screens. SelectAllHandler turns the select-all box back on one second after each
 * use.
 */
package com.telrevex.pro.ui.cases;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.detail.EvidDetailActivity;
import com.telrevex.pro.ui.cases.detail.EvidRemarkActivity;
import com.telrevex.pro.ui.cases.detail.LocalEvidDetailActivity;
import com.telrevex.pro.ui.cases.screen.ScreenEvidDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import app.core.widget.GroupPopup;
import app.core.widget.ListPopup;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import h.a.PreviewHelper;
import common.util.ToastUtils;
import feature.evid.EvidItemHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 批量存证
 */
public class CaseBatchActivity extends BaseActivity {

    @BindView(R.id.tablayout)
    public TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    public ViewPager mViewPager;
    /**
     * Static so ItemFragment and EvidAdapter can read them without an activity reference; they are
     * assigned in initView before the pager adapter creates the fragment that reads them.
     */
    public static String mainId, sonId, caseId, orgId;
    public static String caseStatus;
    public String groupId;//分组ID
    public String personId;//用户
    public String createDate;//存证日期

    /**
     * Flow IDs that may still be operated on; null when the intent has no flowId extra, in which
     * case trySelect skips the flow check.
     */
    public ArrayList<String> flowIds;

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mainId = intent.getStringExtra("mainId");
        sonId = intent.getStringExtra("sonId");
        orgId = intent.getStringExtra("orgId");
        caseStatus = intent.getStringExtra("caseStatus");
        groupId = intent.getStringExtra("groupId");
        personId = intent.getStringExtra("personId");
        createDate = intent.getStringExtra("createDate");
        // The case ID arrives under the extra key index.
        caseId = intent.getStringExtra("index");

        flowIds = intent.hasExtra("flowId") ? intent.getStringArrayListExtra("flowId") : null;

        String text = intent.getStringExtra("text");
        getTitleBar().setTitle(text);
        // The pager is built only after every extra has been read, so the fragment it creates sees
        // the filled-in fields; the tab strip is hidden and the adapter reports a single page.
        mViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.case_batch_activity;
    }

    /**
     * 延时恢复全选按钮的点击
     */
    public static class SelectAllHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while a delayed message is still queued;
         * a cleared reference or an unbound checkbox turns the message into a no-op.
         */
        private WeakReference<Fragment> fragmentRef;

        public SelectAllHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ItemFragment fragment = (ItemFragment) fragmentRef.get();
            if (fragment == null || fragment.mSelectAll == null) return;
            fragment.mSelectAll.setClickable(true);
        }
    }

    public static class ItemFragment extends BaseFragment {
        @BindView(R.id.recycler_view)
        public RecyclerView mRecyclerView;
        @BindView(R.id.refresh_layout)
        public TwinklingRefreshLayout mRefreshLayout;
        @BindView(R.id.btn_select_all)
        public CheckBox mSelectAll;
        @BindView(R.id.select_num)
        public TextView mSelectNum;
        @BindView(R.id.btn_batch)
        public TextView mBtnBatch;
        @BindView(R.id.btn_group)
        public TextView mBtnGroup;
        @BindView(R.id.empty_view)
        public TextView mEmptyView;

        public EvidAdapter adapter;
        /**
         * pageNum is the last page that returned rows, totalCount is local rows plus the server's
         * total, and loadedCount is the number of local rows from the last batch-mode first-page
         * load.
         */
        public int pageNum, totalCount, loadedCount;
        public boolean isBatchMode;
        /**
         * IDs of chosen evidence; only trySelect adds to it, which keeps it at 100 or fewer, and
         * it is pruned to rows still in the adapter after each load.
         */
        public Set<String> selectedIds = new HashSet<>();
        private SelectAllHandler selectAllHandler;

        @Override
        public int getLayoutId() {
            return R.layout.case_batch_fragment;
        }

        /**
         * 批量选择存证
         *
         * @param bean 可选存证
         * @param flowId 流程ID
         */
        private boolean trySelect(EvidBean bean, String flowId) {
            // Checks run in this order: the 100 cap, a live activity, an open flow, not offline;
            // the ID is added only when all pass. Example: with 99 chosen, the next call adds the
            // 100th, and the call after that is refused here.
            if (selectedIds.size() >= 100) {
                ToastUtils.show("最多允许100条");
                return false;
            }
            CaseBatchActivity activity = (CaseBatchActivity) getActivity();
            if (activity == null) return false;
            // The flow check applies only when both the bean and the activity carry flow IDs.
            if (flowId != null && activity.flowIds != null) {
                if (!activity.flowIds.contains(flowId)) {
                    ToastUtils.show("流程已结束的证据不能操作");
                    return false;
                }
            }
            if (bean.isOfflineEvid()) {
                ToastUtils.show("当前是离线证据，请下拉刷新列表，看状态是否已更新");
                return false;
            }
            selectedIds.add(bean.evidId);
            return true;
        }

        private void updateEmptyView() {
            mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }

        private void updateSelectCount() {
            // Skips the redraw when the fragment is detached, since the color lookup needs a
            // context. Example: 3 chosen of a total of 20 shows 已选3/20, with the count in the
            // default color and /20 in light grey.
            Context context = getContext();
            if (context == null) return;
            if (getActivity() == null) return;
            if (!isAdded()) return;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("已选");
            builder.append(VerifyHelper.colorText(String.valueOf(selectedIds.size()), ContextCompat.getColor(context, R.color.defaultColor)));
            builder.append(VerifyHelper.colorText("/" + totalCount, 0xffcccccc));
            mSelectNum.setText(builder);
        }

        private void loadEvidList(final int page) {
            CaseBatchActivity activity = (CaseBatchActivity) getActivity();
            if (activity == null) return;
            // Only a batch-mode first page reads local rows, replacing the adapter's data so a
            // refresh starts from the local set; later pages only append server rows.
            if (page == 1 && isBatchMode) {
                if (App.getDb() == null || App.getCurrentUser() == null) {
                    ToastUtils.show("用户或数据库信息为空，请重新登录app");
                    return;
                }
                StringBuilder builder = new StringBuilder();
                // Values are quoted with sqlEscapeString before being joined into the where
                // clause.
                builder.append("caseId")
                        .append('=')
                        .append(DatabaseUtils.sqlEscapeString(String.valueOf(caseId)));
                //用户Id
                String userId = TextUtils.isEmpty(activity.personId) ?
                        App.getCurrentUser().userId :
                        activity.personId;
                // An empty personId falls back to the logged-in user's ID.
                builder.append(" and ")
                        .append("userId")
                        .append('=')
                        .append(DatabaseUtils.sqlEscapeString(String.valueOf(userId)));
                //存证时间
                if (!TextUtils.isEmpty(activity.createDate)) {
                    // SQLite's substr counts from 1, so a start of 0 with length 11 yields the
                    // first 10 characters of createTime, which must equal createDate.
                    builder.append(" and substr(").append("createTime")
                            .append(",0,11)")
                            .append(" =")
                            .append(DatabaseUtils.sqlEscapeString(activity.createDate));
                }
                builder.append(" order by ")
                        .append("createTime")
                        .append(" desc");
                String whereClause = builder.toString();
                Logger.debug("query sql whereClause:", whereClause);
                List<EvidBean> beans = App.getDb().query(EvidBean.class, whereClause, null);
                adapter.setData(beans);
                // Recorded so the server's total can be offset by the local rows.
                loadedCount = beans.size();
            }
            (isBatchMode
                    ? ApiClient.create(CaseApi.class).queryEvidList(
                            caseId,
                            "2",
                            page)
                    : ApiClient.create(CaseApi.class).queryCaseEvidList(
                            caseId,
                            activity.groupId,
                            activity.personId,
                            activity.createDate,
                            page))
                    .map(ResponseObserver.transform(apiResponse -> {
                        // Parses the evidList array into beans. Example: 5 local rows and a server
                        // total of 12 give a totalCount of 17.
                        JsonElement jsonElement = apiResponse.get("evidList");
                        totalCount = loadedCount + (int) ResponseObserver.getDouble(apiResponse, "total");
                        return new Gson().fromJson(jsonElement, new TypeToken<List<EvidBean>>() {
                        }.getType());
                    }))
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<List<EvidBean>>() {
                        @Override
                        public void onSuccess(List<EvidBean> response) {
                            // pageNum advances only on a non-empty page, so a load-more that
                            // returns nothing asks for the same page next time; an empty page also
                            // turns load-more off.
                            if (!response.isEmpty()) pageNum = page;
                            adapter.addData(response);
                            mRefreshLayout.setEnableLoadmore(!response.isEmpty());
                            // Pruning after appending drops selections whose rows are no longer in
                            // the adapter.
                            removeStaleSelections();
                        }

                        @Override
                        public void onComplete() {
                            // Both finish calls are made because the same method serves
                            // pull-to-refresh and load-more.
                            mRefreshLayout.finishRefreshing();
                            mRefreshLayout.finishLoadmore();
                            updateEmptyView();
                            updateSelectCount();
                        }
                    });
        }

        /**
         * 删除无效选择
         */
        private void removeStaleSelections() {
            // An ID is kept only if some adapter row has the same evidId; removing through the
            // iterator avoids modifying the set during iteration. Example: selection {a,b} with
            // rows {a,c} leaves {a}.
            if (selectedIds.size() == 0) return;
            Iterator<String> iterator = selectedIds.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                boolean remove = true;
                for (EvidBean bean : adapter.getData()) {
                    if (TextUtils.equals(s, bean.evidId)) {
                        remove = false;
                        break;
                    }
                }
                if (remove) iterator.remove();
            }
        }

        @Override
        public void onEvent(int event, Object arg) {
            switch (event) {
                // Events 28, 30 and 40 reload the first page and keep the selection; this fragment
                // itself posts 40 after a delete from the preview.
                case 28:
                case 30:
                case 40:
                    loadEvidList(1);
                    break;
                // Events 5 and 14 also clear the selection and uncheck select-all.
                case 5:
                case 14:
                    selectedIds.clear();
                    loadEvidList(1);
                    mSelectAll.setChecked(false);
                    break;
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            mEmptyView.setText("暂无证据");
            this.registerEvent();
            mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    loadEvidList(1);
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    loadEvidList(pageNum + 1);
                }
            });
            // The adapter is created before startRefresh, because loading writes into it.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(adapter = new EvidAdapter());

            // The mode comes from the type argument set by the pager adapter, and it is read
            // before the first refresh so that the initial load uses the right queries.
            isBatchMode = getArguments() != null && getArguments().getBoolean("type", false);
            if (isBatchMode) {
                mBtnBatch.setText("批量存证");
                // For limited accounts, batch mode disables both buttons, while the other mode
                // only hides grouping.
                if (App.isLimited) {
                    mBtnBatch.setEnabled(false);
                    mBtnGroup.setEnabled(false);
                }
            } else {
                mBtnBatch.setText("批量出证");
                if (App.isLimited) {
                    mBtnGroup.setVisibility(View.GONE);
                }

                // Batch issuing is disabled when isCaseCreator returns false for mainId and sonId.
                if (App.getCurrentUser() != null) {
                    if (!App.getCurrentUser().isCaseCreator(mainId, sonId)) {
                        mBtnBatch.setEnabled(false);
                    }
                }
            }
            mRefreshLayout.startRefresh();
            selectAllHandler = new SelectAllHandler(this);
        }

        @OnClick({R.id.btn_batch, R.id.btn_group, R.id.btn_select_all})
        public void onCick(View view) {
            switch (view.getId()) {
                case R.id.btn_batch:// batch
                    // Beans are gathered in adapter order into an array sized from the selection
                    // count.
                    int selectedSize = selectedIds.size();
                    if (selectedSize <= 0) {
                        ToastUtils.show("您没有选择证据");
                        return;
                    }
                    EvidBean[] evidBeans = new EvidBean[selectedSize];
                    int i = 0;
                    for (EvidBean bean : adapter.getData()) {
                        if (selectedIds.contains(bean.evidId)) {
                            evidBeans[i] = bean;
                            i++;
                        }
                    }
                    CaseBatchActivity activity = (CaseBatchActivity) getActivity();
                    // Batch mode hands the beans to SaveEvidPayTipActivity; the other mode issues
                    // by ID through VerifyHelper.
                    if (isBatchMode) {
                        SaveEvidPayTipActivity.launch(this, 0,
                                mainId,
                                sonId,
                                caseId,
                                orgId,
                                370,
                                evidBeans);
                    } else {
                        VerifyHelper.batchIssue(
                                activity,
                                CaseBatchActivity.caseId,
                                CaseBatchActivity.orgId,
                                selectedIds.toArray(new String[selectedSize]));
                    }
                    break;
                case R.id.btn_group:
                    selectedSize = selectedIds.size();
                    if (selectedSize == 0) {
                        ToastUtils.show("您没有选择证据");
                        return;
                    }
                    if (isBatchMode) {
                        // Each ID is prefixed with a comma and the leading comma is cut off.
                        // Example: IDs a and b build ,a,b and send a,b; with no match an empty
                        // string is sent.
                        StringBuilder builder = new StringBuilder();
                        for (EvidBean bean : adapter.getData()) {
                            if (selectedIds.contains(bean.evidId)) {
                                builder.append(",");
                                builder.append(bean.evidId);
                            }
                        }
                        Intent intent = new Intent(getContext(), EvidRemarkActivity.class);
                        intent.putExtra("index", builder.length() > 1 ? builder.toString().substring(1) : "");
                        intent.putExtra("type", true);
                        startActivity(intent);
                    } else {
                        // 0 is passed when several items are chosen.
                        String groupId = "0";
                        // 只选中一条时默认使用其所在分组
                        if (selectedSize == 1) {
                            for (EvidBean bean : adapter.getData()) {
                                if (selectedIds.contains(bean.evidId)) {
                                    groupId = bean.groupId;
                                    break;
                                }
                            }
                        }
                        CaseBatchActivity mActivity = (CaseBatchActivity) this.getActivity();
                        new GroupPopup(mActivity, CaseBatchActivity.caseId, groupId,
                                new GroupPopup.OnGroupSelectedListener() {
                                    @Override
                                    public void onSelected(int position, String groupId, String groupName) {
                                        // The chosen group is applied to the local beans and the
                                        // list is redrawn; the popup received the IDs through
                                        // setEvidIds.
                                        for (EvidBean bean : adapter.getData()) {
                                            if (selectedIds.contains(bean.evidId)) {
                                                bean.groupId = groupId;
                                                bean.setGroupName(groupName);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                        ).setEvidIds(selectedIds.toArray(new String[selectedSize])).show(view);
                    }
                    break;
                case R.id.btn_select_all:
                    // Turning off clicks blocks repeat taps until SelectAllHandler restores them
                    // 1000 ms later.
                    mSelectAll.setClickable(false);
                    // The checkbox has already toggled when the click is handled, so isChecked
                    // gives the new state.
                    if (mSelectAll.isChecked()) {
                        for (EvidBean bean : adapter.getData()) {
                            // Finished-flow or offline beans are skipped. Stops once the 100 cap
                            // is reached, so rows past the cap stay unselected.
                            if (!trySelect(bean, bean.caseFlowId) && selectedIds.size() >= 100) break;
                        }
                    } else {
                        // Unchecking clears the whole selection.
                        selectedIds.clear();
                    }
                    updateSelectCount();
                    adapter.notifyDataSetChanged();
                    selectAllHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }

        public class EvidAdapter extends BaseAdapter<EvidBean> {
            public View itemView;

            private EvidAdapter() {
            }

            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                // Each new row view is also stored in itemView, which holds only the most recently
                // created one.
                itemView = new EvidItemHelper()
                        .init(
                                ItemFragment.this,
                                mainId,
                                sonId,
                                caseId,
                                orgId,
                                caseStatus,
                                false)
                        .createView(ItemFragment.this.getContext(), parent);
                return itemView;
            }

            private void openEvidDetail(View view, EvidBean bean) {
                Context context = view.getContext();
                if (context == null) return;
                Intent intent = new Intent();
                // Type 15 opens ScreenEvidDetailActivity with the comments, type 16 opens
                // LocalEvidDetailActivity, and any other type opens EvidDetailActivity; the extras
                // that follow are added in every case.
                switch (bean.evidType) {
                    case 15:
                        intent.setClass(context, ScreenEvidDetailActivity.class);
                        intent.putExtra("comments", bean.comments);
                        break;
                    case 16:
                        intent.setClass(context, LocalEvidDetailActivity.class);
                        break;
                    default:
                        intent.setClass(context, EvidDetailActivity.class);
                }
                intent.putExtra("index", bean.evidId);
                intent.putExtra("text", bean.caseId);
                intent.putExtra("orgId", bean.orgId);
                intent.putExtra("canDelEvid", true);
                context.startActivity(intent);
            }

            private void onTitleClick(EvidBean bean, View view) {
                openEvidDetail(view, bean);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The box toggles first and the selection is made to match; if trySelect refuses,
                // the box is unchecked again so that the view and selectedIds agree.
                CheckBox checkBox = (CheckBox) ActivityNavigator.findView(view, R.id.checkbox);
                checkBox.toggle();
                EvidBean bean = getItem(position);
                if (checkBox.isChecked()) {
                    if (!ItemFragment.this.trySelect(bean, bean.caseFlowId)) {
                        checkBox.setChecked(false);
                    }
                } else {
                    selectedIds.remove(bean.evidId);
                }
                updateSelectCount();
            }

            @Override
            public void bindItem(ViewHolder holder, @SuppressLint("RecyclerView") EvidBean bean, int position) {
                EvidItemHelper helper = EvidItemHelper.from(holder);
                if (helper == null) return;
                helper.bind(getData(), true, position);

                // The check state is set after bind from selectedIds, so a recycled row shows its
                // own item's state.
                helper.setChecked(selectedIds.contains(bean.evidId));
                //证据标题点击
                holder.getTextView(R.id.evid_title).setOnClickListener(v -> onTitleClick(bean, v));
                //预览
                holder.getImageView(R.id.evid_thumb).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.isPicture()) {
                            // The first callback acts like a row tap for the previewed item and
                            // closes the preview, but only while the fragment is still attached.
                            PreviewHelper.previewPictures(getActivity(), position, getData(), bean.caseName, (context, bean, position, dialog) -> {
                                if (getActivity() != null && isAdded()) {
                                    helper.onItemClick(null, holder.itemView, position, 0);
                                    dialog.close();
                                }
                            }, (context, bean, position, dialog) -> {
                                // After a delete, the ID leaves the selection, the row leaves both
                                // the adapter and the preview, event 40 is posted and the count is
                                // redrawn.
                                helper.delete(bean, () -> {
                                    selectedIds.remove(bean.evidId);
                                    removeItem(position);
                                    dialog.remove(position);
                                    EventBus.getInstance().post(40, bean);
                                    updateSelectCount();
                                });
                            });
                        } else if (bean.isVideo() || bean.isLiveVideo()) {
                            PreviewHelper.playVideo(getItem(position), getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * Because getCount returns 1, only position 0 is created, so the single fragment always gets
     * type true and runs in batch mode.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            ItemFragment fragment = new ItemFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("type", position == 0);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "批量存证" : "批量出证";
        }
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }
}
