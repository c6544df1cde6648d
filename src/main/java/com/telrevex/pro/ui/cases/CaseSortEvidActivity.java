/*
 * Lets the user reorder a case's evidence and save the new order. Callers start it through
 * start(), and initView then sets up the list and the drag handler, reads the extras and builds
 * tabs. With no flows, the whole case's evidence is paged in, with a title-bar "load more" action.
 * Otherwise each tab is a flow whose evidence is fetched when first shown, and the order is cached
 * in flowBeans whenever the tab changes. Saving sends the adapter's current order as ranks 1..n
 * and posts a bus event.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.EvidBean;
import com.google.android.material.tabs.TabLayout;
import com.zenvatro.widget.SwipeItemLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;
import app.support.util.DensityUtils;
import app.common.adapter.BaseAdapter;
import com.lib.adapter.DragCallback;
import com.common.adapter.ViewHolder;

import common.util.FormatUtils;
import common.util.ToastUtils;
import helper.evid.EvidImageLoader;

import jacky.widget.TextTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 案件证据拖拽排序界面
 */
public class CaseSortEvidActivity extends BaseActivity {

    @BindView(R.id.tablayout)
    public TextTabLayout mTabLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_next)
    public TextView mTvSave;
    @BindView(R.id.empty_view)
    public TextView mTvEmpty;

    /**
     * Read from the intent extra in initView; its caseId is used by every request here.
     */
    private CaseBean caseBean;

    /**
     * The adapter's data list is the order the user sees, drags and finally submits.
     */
    private EvidAdapter adapter;
    /**
     * One entry per tab, at the same index as the tab; each entry's evidList caches that flow's
     * order.
     */
    private ArrayList<CaseFlowBean> flowBeans;

    private int currentTab = 0;//当前选中的tab index
    /**
     * Last page that returned items. onRightClick asks for page + 1, so after page 1 returns items
     * the next request is page 2.
     */
    private int page;//证据list 分页 页码

    private void updateEmptyView() {
        mTvEmpty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs flowBeans non-null and currentTab in range, because it indexes the list directly.
     */
    private void loadCurrentFlowEvidence() {
        CaseFlowBean flow = flowBeans.get(currentTab);
        if (flow != null && flow.flowCase != null) {
            String flowId = flow.flowCase.id;
            CaseApi api = ApiClient.create(CaseApi.class);
            api.getFlowEvidList(caseBean.caseId, flowId,"0")
                    .compose(HttpClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            // The response body is parsed as a whole CaseFlowBean, and only its
                            // evidList is kept.
                            CaseFlowBean caseFlowBean = new Gson().fromJson(response,CaseFlowBean.class);
                            flow.evidList = caseFlowBean.evidList;
                            // The result is always cached on the flow, but it reaches the adapter
                            // only if the user is still on that tab; the check compares object
                            // identity.
                            if (flowBeans.get(currentTab) == flow) {
                                adapter.setData(flow.evidList);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            updateEmptyView();
                        }
                    });
        } else {
            Logger.log("case sort evidence,load flow data, flow info is null");
        }
    }

    /**
     * Shows a loading dialog and requests one page of the case-wide evidence list with the three
     * filter arguments left null.
     */
    private void loadEvidPage(int page1) {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class).getEvidList(caseBean.caseId, null, null, null, page1).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonElement array = response.get("evidList");
                List<EvidBean> evidBeans = new Gson().fromJson(array, new TypeToken<List<EvidBean>>() {
                }.getType());
                // The total item count on the server, used below to decide whether more pages
                // exist.
                int total = (int) ResponseObserver.getDouble(response, "total");
                // page only advances when items came back. If page is 2 and page 3 is empty, page
                // stays 2, and the next click asks for page 3 again.
                if (!evidBeans.isEmpty()) {
                    CaseSortEvidActivity.this.page = page1;
                }
                // Passes true for any page after the first and false for page 1.
                adapter.updateData(evidBeans, page1 > 1);
                // With total 25 and 20 items loaded, the "load more" text stays; once all 25 are
                // loaded, the text is set to null.
                getTitleBar().setRightText(total > adapter.getItemCount() ? "加载更多" : null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * With no flows, the tabs are hidden and case-wide paging starts at page 1. Otherwise one tab
     * is built per flow; each flowCase must be non-null because its name is read.
     */
    private void initTabs() {
        int size = flowBeans == null ? 0 : flowBeans.size();
        if (size == 0) {//流程列表空时处理
            mTabLayout.setVisibility(View.GONE);
            loadEvidPage(1);
        } else {
            mTabLayout.setTabIndicatorWidth(DensityUtils.dp2px(getApplicationContext(), 26));
            String curFlowId = getIntent().getStringExtra("curFlowId");
            int i = 0;
            for (CaseFlowBean caseFlowBean : flowBeans) {
                String flowName = caseFlowBean.flowCase.flowName;
                TabLayout.Tab tab = mTabLayout.newTab().setText(flowName);
                mTabLayout.addTab(tab);

                // The tab whose flow id matches the curFlowId extra becomes current, and its
                // evidence is shown or fetched.
                if (TextUtils.equals(caseFlowBean.flowCase.id, curFlowId)) {
                    currentTab = i;
                    tab.select();//select

                    // start() copies only flowCase into each entry, so this list normally has to
                    // be fetched just below.
                    adapter.setData(caseFlowBean.evidList);
                    if (adapter.isEmpty()) {
                        loadCurrentFlowEvidence();
                    }
                }
                i++;
            }
            // Up to 3 tabs use the default mode; 4 or more switch to scrollable tabs.
            if (size > 3) {
                mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            // The listener is added after all tabs are built and selected, so those initial
            // selections never run onTabSelected and never overwrite a cached list.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Save is hidden for 200 ms while the list swaps, so a tap cannot submit a
                    // half-switched list.
                    mTvSave.setVisibility(View.GONE);//切换过程中不可保存
                    mTvSave.postDelayed(() -> {
                        showSaveButton();
                    }, 200);


                    // The outgoing tab's current order is saved before the switch; the cast
                    // expects getData to return an ArrayList.
                    flowBeans.get(currentTab).evidList = (ArrayList<EvidBean>) adapter.getData();//缓存当前排序
                    // currentTab changes before loading, so the fetch targets the new flow and its
                    // callback's identity check compares against it.
                    currentTab = tab.getPosition();//选中的index

                    adapter.setData(flowBeans.get(currentTab).evidList);
                    if (adapter.isEmpty()) {
                        loadCurrentFlowEvidence();
                    }
                    updateEmptyView();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                private void showSaveButton() {
                    mTvSave.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    //提交本页证据排列结果
    private void submitSort(List<EvidBean> evidBeans) {
        // An empty list re-enables the save button, which onClick disabled, and stops without a
        // request.
        int size = evidBeans == null ? 0 : evidBeans.size();
        if (size == 0) {
            ToastUtils.show("当前证据列表为空，不可排序");
            mTvSave.setEnabled(true);
            return;
        }
        JsonObject caseResponse = new JsonObject();
        JsonArray array = new JsonArray();
        // Ranks are 1-based in display order: the list [A, B, C] becomes {A,1}, {B,2}, {C,3}.
        for (int i = 0; i < size; i++) {
            EvidBean evidBean = evidBeans.get(i);
            JsonObject response = new JsonObject();
            response.addProperty("id", evidBean.id);
            response.addProperty("rank", i + 1);
            array.add(response);
        }
        caseResponse.add("evidList", array);

        mTvSave.setText("上传中...");
        ApiClient.create(CaseApi.class).updateEvidRank(caseResponse).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                ToastUtils.show("当前证据列表排序上传成功");
                // Other listeners on the app bus receive the integer 10 after a successful save.
                EventBus.getInstance().post(10);

                if (flowBeans == null || flowBeans.size() <= 1) {//证据列表多时保持在原界面
                    //返回上一界面
                    onBackPressed();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after the request completes and restores the label and the button that
                // onClick disabled.
                mTvSave.setText("保存");
                mTvSave.setEnabled(true);
            }
        });
    }

    /**
     * caseFlowBeans must be non-null. Each entry is copied with only flowCase, so no evidence
     * lists are put into the intent.
     */
    public static void start(Activity act, CaseBean caseBean, ArrayList<CaseFlowBean> caseFlowBeans,String curFlowId) {
        ArrayList<CaseFlowBean> params = new ArrayList<>();
        for (CaseFlowBean flowBean: caseFlowBeans){//只将流程信息传入排序界面
            CaseFlowBean caseFlowBean = new CaseFlowBean();
            caseFlowBean.flowCase = flowBean.flowCase;
            params.add(caseFlowBean);
        }

        Intent intent = new Intent(act, CaseSortEvidActivity.class);
        intent.putExtra("caseBean",caseBean);
        intent.putExtra("caseFlowBeans", params);
        intent.putExtra("curFlowId",curFlowId);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.case_sort_evid_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTvEmpty.setText("暂无证据");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDividerDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDividerDecoration.setDrawable(getDrawable(R.drawable.line_divider));
        mRecyclerView.addItemDecoration(itemDividerDecoration);

        adapter = new EvidAdapter();
        mRecyclerView.setAdapter(adapter);
        // dragStart records where a drag began, so clearView can refresh just the range the item
        // passed over.
        new DragCallback(mRecyclerView, adapter) {

            public boolean firstMove = true;
            public int dragStart;
            // 添加 Handler引用，在取消拖拽后，刷新界面
            public Handler handler = new Handler();

            private void notifyMoved(int position) {
                // If a drag starts at 2 and ends at 5, rows 2 through 5 are refreshed: start 2,
                // count 4.
                adapter.notifyItemRangeChanged(Math.min(dragStart, position), Math.abs(position - dragStart) + 1);
            }

            @Override
            public boolean onMove(RecyclerView parent, RecyclerView.ViewHolder srcT, RecyclerView.ViewHolder targetT) {
                // onMove fires at each step of one drag; only the first step records the starting
                // position.
                if (firstMove) {//记录开始拖拽的 ViewHolder 原始位置
                    dragStart = srcT.getAdapterPosition();
                    firstMove = false;
                }
                Logger.log("drag on move");
                return super.onMove(parent, srcT, targetT);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Reset here so the next drag records its own start.
                firstMove = true;
                int dragEnd = viewHolder.getAdapterPosition();
                if (dragStart == dragEnd) {
                    return;
                }
                // The open "more" panel is closed because its index may now point at a different
                // item. The refresh is posted to the handler instead of running inside clearView.
                adapter.selectedPosition = -1;
                // 通知更新
                handler.post(() -> notifyMoved(dragEnd));
            }
        };

        // The extras are read after the adapter exists, because initTabs may fill or fetch into it
        // at once.
        Intent intent = getIntent();
        caseBean = (CaseBean) intent.getSerializableExtra("caseBean");
        flowBeans = (ArrayList<CaseFlowBean>) intent.getSerializableExtra("caseFlowBeans");
        initTabs();
    }

    @Override
    public void onRightClick(View view) {
        // The title-bar action only has text in no-flow mode, where loadEvidPage set it.
        loadEvidPage(page + 1);
    }

    /**
     * One click listener serves several views in each row; each view carries its row position as
     * its tag.
     */
    public class EvidAdapter extends BaseAdapter<EvidBean> implements View.OnClickListener {
        /**
         * -1 means no row shows its "more" panel.
         */
        private int selectedPosition = -1;//显示更多操作的 item 位置

        private EvidAdapter() {
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.case_sort_evid_item, parent, false);
            ActivityNavigator.findView(v, R.id.checkbox).setVisibility(View.GONE);//hide checkbox
            ActivityNavigator.findView(v,R.id.evid_address).setVisibility(View.GONE);//hide address
            ActivityNavigator.findView(v,R.id.btn_cun).setVisibility(View.GONE);//hide cun zheng

            ((SwipeItemLayout)ActivityNavigator.findView(v,R.id.include)).setCanSwipe(false);//no swipe
            return v;
        }

        @Override
        public void bindItem(ViewHolder holder, EvidBean item, int position) {
            TextView evidTitle = (TextView) holder.getView(R.id.evid_title);
            TextView evidCreator = (TextView) holder.getView(R.id.evid_creator);
            TextView evidSize = (TextView) holder.getView(R.id.evid_size);
            TextView evidTime = (TextView) holder.getView(R.id.evid_time);
            ImageView evidThumb = (ImageView) holder.getView(R.id.evid_thumb);
            ImageView evidLogo = (ImageView) holder.getView(R.id.evid_logo);
            ImageView imgRelate = (ImageView) holder.getView(R.id.relate_mark);
            View layoutMore = holder.getView(R.id.layout_more);
            // Only the row at selectedPosition shows its panel.
            layoutMore.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            // Tags are rewritten on every bind, so after a move or a move to the top they match
            // the row's current position.
            bindPositionTag(layoutMore, position);
            bindPositionTag(holder.getView(R.id.include), position);
            bindPositionTag(holder.getView(R.id.set_top2), position);
            bindPositionTag(holder.getView(R.id.set_drag), position);

            evidTitle.setText(item.evidName);
            evidCreator.setText(item.createUserName);
            evidSize.setText(FormatUtils.formatFileSize(App.getInstance(), item.getFileSize()));
            evidTime.setText("取证时间" + item.getObtainTime() + "\n存证时间" + item.storageTime);
            imgRelate.setVisibility(item.isRelatedFromOtherCase() ? View.VISIBLE : View.GONE);
            // When the loader returns a URL, Glide draws it center-cropped with a placeholder into
            // the thumbnail view.
            EvidImageLoader.loadThumb(evidLogo, evidThumb, item, new ResponseObserver<String>() {
                @Override
                public void onSuccess(String url) {
                    Glide.with(getActivity()).load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_image_logo)).into(holder.getImageView(R.id.evid_thumb));
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The tag is the Integer set by bindPositionTag.
            int position = (int) view.getTag();
            // Every click closes any open panel first; only the row-body case opens one again.
            selectedPosition = -1;
            switch (view.getId()) {
                case R.id.include:
                    selectedPosition = position;
                    // Refreshes a 10-row window from 5 rows before the click: position 12
                    // refreshes rows 7–16, position 3 refreshes rows 0–9.
                    int fromPos = position < 5 ? 0 : position - 5;
                    notifyItemRangeChanged(fromPos, 10);
                    break;
                case R.id.set_top2:
                    // Moving an item to the top shifts every position, so the whole list is
                    // refreshed and scrolled to the top.
                    EvidBean evidBean = adapter.getData().remove(position);
                    adapter.getData().add(0, evidBean);
                    adapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(0);
                    break;
                case R.id.set_drag:
                    ActivityNavigator.setVisibility(view, View.GONE);
                    break;
                case R.id.layout_more://隐藏
                    // Closes the panel and rebinds only that row.
                    view.setVisibility(View.GONE);
                    selectedPosition = -1;
                    notifyItemChanged(position);
                    break;
                default:
                    Logger.log("on click default");
            }
        }

        private void bindPositionTag(View view, int position) {
            view.setTag(position);
            view.setOnClickListener(this);
        }
    }

    @OnClick({R.id.btn_next})
    public void onClick(View v) {
        // Disabled before submitting so repeat taps cannot send twice; submitSort re-enables it on
        // an empty list or when the request finishes.
        mTvSave.setEnabled(false);
        submitSort(adapter.getData());
    }
}
