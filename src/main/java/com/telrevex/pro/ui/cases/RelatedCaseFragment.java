package com.telrevex.pro.ui.cases;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import support.recycler.ItemDividerDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import app.widget.refresh.OnRefreshListener;

import common.util.ToastUtils;

import java.util.List;

public class RelatedCaseFragment extends BaseFragment {

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.btn_related)
    public View btnRelated;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are passed to the swipe helper before normal dispatch so that open swipe rows
        // can react to touches anywhere in the fragment.
        SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }


    public int currentPage;
    private CaseBean caseBean;
    private CaseAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.related_case_fragment;
    }

    public final void refreshEmptyView(){
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void loadCases(final int page) {
        ApiClient.api(CaseApi.class)
                .listRelatedCases(caseBean.caseId, 2)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<CaseBean>>() {
                    @Override
                    public void onSuccess(List<CaseBean> response){
                        // Each successful load replaces the whole list rather than appending to
                        // it.
                        adapter.setData(response);
                    }


                    @Override
                    public void onFinish() {
                        // onFinish runs after success and after failure, so the empty view and the
                        // refresh indicators are reset in both cases.
                        refreshEmptyView();

                        mRefreshLayout.J();
                        mRefreshLayout.I();
                    }
                });

    }

    public final void fillData(List<CaseBean> response, boolean append) {
        adapter.updateData(response, append);
    }


    public void enableLoadMore() {
        mRefreshLayout.setEnableLoadmore(true);
    }

    @Override
    public void onEvent(int id, Object data) {
        if (id == 22){
            // 数据有更新，刷新列表
            mRefreshLayout.P();
        }
    }

    private void onCancelConfirmed(int position, CaseBean caseBean, DialogInterface dialog, int button) {
        cancelRelation(position, caseBean.caseId);
    }

    private void cancelRelation(int position, String caseRelationId) {
        ApiClient.api(CaseApi.class)
                .cancelCaseRelation(caseBean.caseId, caseRelationId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>(){

                    @Override
                    public void onSuccess(JsonObject response){
                        ToastUtils.show("取消关联成功");
                        // The row is removed locally for immediate feedback, and the empty view is
                        // recomputed next because this may have been the last row.
                        getAdapter(RelatedCaseFragment.this).removeItem(position);
                        // Event 22 is also handled in onEventReceived, so every listening
                        // fragment, this one included, reloads after a relation is cancelled.
                        EventBus.getInstance().post(22);
                        refreshEmptyView();
                    }
                });
    }

    @OnClick(R.id.btn_related)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                if(v.getTag() == null) return;
                // The tag is the adapter position stored at bind time, so it can go stale once an
                // earlier row is removed without rebinding.
                int index = (int) v.getTag();
                // When this check returns true, no confirmation dialog is shown and nothing is
                // cancelled; both messages cover the finished and terminated case states.
                if(VerifyHelper.isCaseClosed(caseBean.caseStatus,
                        true,
                        App.getInstance(),
                        "案件已取证成功，无法取消已关联的案件",
                        "案件为终止案件，无法取消已关联的案件")) return;
                // The item is read before the dialog opens, so the confirmation acts on the case
                // that was tapped even if the list changes meanwhile.
                CaseBean item = adapter.getItem(index);
                new DialogBuilder()
                        .setTitle("温馨提示")
                        .setMessage("案件取消关联后，对应属于该案件证据将同时取消关联，对应属于该案件的参数需手动删除，确定取消关联？")
                        .setPositiveButton(null, (dialog, button)->{
                            onCancelConfirmed(index, item, dialog, button);
                        })
                        .show(getActivity());

                break;

            case R.id.btn_related:

                // The related-case screen is opened only from the loadCase callback, so it
                // receives the activity's case, variable and flow lists after they are loaded.
                getCaseActivity().loadCase(() -> {
                    // 进入关联案件界面
                    openRelatedCases();
                });

                break;

        }
    }

    private CaseDetailActivity getCaseActivity() {
        FragmentActivity activity = getActivity();
        if(activity instanceof CaseDetailActivity){
            return (CaseDetailActivity)activity;
        }
        return null;
    }

    private void openRelatedCases() {
        CaseDetailActivity caseActivity = getCaseActivity();
        // The fragment can be hosted outside CaseDetailActivity, and in that case the button does
        // nothing.
        if(caseActivity != null){
            CaseRelatedActivity.start(
                    getActivity(),
                    true,
                    caseActivity.caseBean,
                    caseActivity.varList,
                    caseActivity.flowList);
        }
    }

    public static CaseAdapter getAdapter(RelatedCaseFragment f) {
        return f.adapter;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews();

        final Context context = getContext();

        mEmptyView.setText("暂无关联到本案件的信息");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        ItemDividerDecoration dec = new ItemDividerDecoration(getContext(), LinearLayoutManager.VERTICAL);
        dec.setDrawable(new ColorDrawable(getResources().getColor(R.color.bg2)));
        mRecyclerView.addItemDecoration(dec);

        // The adapter is created here, so refreshEmptyView and the adapter accessors must not be
        // called before onViewCreated.
        mRecyclerView.setAdapter(adapter = new CaseAdapter());

        // Load-more stays off until enableLoadMore is called, so onLoadMore cannot fire with
        // currentPage still at 0.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadCases(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadCases(currentPage + 1);
            }
        });

        CaseDetailActivity cda = getCaseActivity();
        // caseBean stays null without a CaseDetailActivity host, and loadCases and cancelRelation
        // both dereference it.
        caseBean = cda != null? cda.caseBean: null;

        // 以下情况不显示关联按钮
        if(cda == null
                || !App.isAdmin()
                && (cda.caseBean.isCaseFinish()
                            || cda.hasFlowControlFinished())){
            btnRelated.setVisibility(View.GONE);
        }

        // This starts the first load through the refresh listener, so it must run after the
        // adapter and listener are set.
        mRefreshLayout.P();

    }


    public class CaseAdapter extends BaseAdapter<CaseBean> {

        public LayoutInflater inflater = getLayoutInflater();

        private CaseAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int type) {
            return inflater.inflate(R.layout.relate_case_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder h, CaseBean data, int position) {
            SwipeItemLayout swipeLayout = (SwipeItemLayout) h.getView(R.id.swipe);
            // Swiping is enabled only while the host detail activity exists and is not finishing.
            swipeLayout.setCanSwipe(isActivityAlive());
            TextView nameView = h.getTextView(R.id.case_name);
            TextView noView = h.getTextView(R.id.case_no);
            TextView creatorView = h.getTextView(R.id.case_creator);

            nameView.setText(data.caseName);
            noView.setText(data.caseNo);
            //案件创建人->存管员
            creatorView.setText("创建人："+ data.storageUserName);
            if (getActivityOf(RelatedCaseFragment.this)!=null){
                creatorView.setTextColor(Color.parseColor("#2A81FF"));
            }

            final View btnDelete = h.getView(R.id.delete);
            // The position is stored as a boxed Integer, and onClick unboxes it to find the row.
            btnDelete.setTag(position);
            // Delete clicks go through the same onClick as the related button and are routed by
            // the view id.
            btnDelete.setOnClickListener(RelatedCaseFragment.this::onClick);
        }

    }

    public static CaseDetailActivity getActivityOf(RelatedCaseFragment f){
        return f.getCaseActivity();
    }

    public boolean isActivityAlive() {
        BaseActivity ca = getCaseActivity();
        return ca != null  && !ca.isFinishing();
    }


}
