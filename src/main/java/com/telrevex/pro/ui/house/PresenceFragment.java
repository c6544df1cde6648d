/*
 * Lists the people present for a case or an order and lets the user add or edit them.
 * onViewCreated sets up a pull-to-refresh layout whose callback calls loadPersons, then starts a
 * refresh, so the first load takes the same path as a manual pull. loadPersons checks the host
 * activity to decide between case and order, calls the matching endpoint and fills the adapter.
 * When the request completes it toggles the empty text and stops the spinner. Adding or editing
 * opens AddPresenceActivity for a result, and an OK result triggers another refresh.
 */
package com.telrevex.pro.ui.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.DemolitionPersonBean;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.main.OrderDetailActivity;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import common.util.ToastUtils;

import java.util.List;

public class PresenceFragment extends BaseFragment {

    /**
     * Request codes passed to AddPresenceActivity; onActivityResult reacts to these two codes and
     * ignores any other.
     */
    private static final int REQUEST_ADD = 2;
    private static final int REQUEST_EDIT = 3;

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    private PersonAdapter adapter;

    /**
     * Both are written only by resolveBusinessId; if the host is neither detail activity they keep
     * their earlier values, initially null and false.
     */
    private String businessId;
    private boolean caseMode;

    /**
     * The order id is passed through String.valueOf, so both modes hand the API and
     * AddPresenceActivity a string id.
     */
    private void resolveBusinessId() {
        if (getActivity() instanceof CaseDetailActivity) {
            CaseDetailActivity caseDetail = (CaseDetailActivity) getActivity();
            caseMode = true;
            businessId = caseDetail.caseBean.caseId;
        } else if (getActivity() instanceof OrderDetailActivity) {
            OrderDetailActivity orderDetail = (OrderDetailActivity) getActivity();
            this.businessId = String.valueOf(orderDetail.orderId);
            caseMode = false;
        }
    }

    private void loadPersons() {
        // Resolved before every request, so the endpoint choice and id always follow the current
        // host activity.
        resolveBusinessId();
        (caseMode
                ? ApiClient.create(NfcApi.class).getCasePersons(businessId)
                : ApiClient.create(NfcApi.class).getOrderPersons(businessId))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<DemolitionPersonBean>>() {

                    @Override
                    public void onSuccess(List<DemolitionPersonBean> response) {
                        // Replaces the adapter contents with the list returned by the server.
                        adapter.setData(response);
                    }

                    @Override
                    public void onComplete() {
                        // The empty view and refresh indicators are updated here, after onSuccess
                        // has filled the adapter.
                        super.onComplete();
                        updateEmptyView();
                        mRefreshLayout.finishRefreshing();
                        // Load-more is disabled in onViewCreated, but its indicator is stopped too
                        // so the layout is left idle.
                        mRefreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * Shows the empty text only when the adapter holds no rows, and hides it otherwise.
     */
    public final void updateEmptyView() {
        boolean isEmpty = adapter.isEmpty();
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions are required: a cancelled screen or an unrelated request code leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_ADD || requestCode == REQUEST_EDIT)) {
            // startRefresh goes through the refresh listener, which calls loadPersons.
            mRefreshLayout.startRefresh();
        }
    }

    @OnClick(R.id.layout_add)
    public void onCLick() {
        // Passing null as the person opens the add screen for a new entry rather than an edit.
        AddPresenceActivity.launch(this, businessId, null, caseMode, REQUEST_ADD);
    }

    public class PersonAdapter extends BaseAdapter<DemolitionPersonBean> {
        /**
         * Taken from the fragment when the adapter is built in onViewCreated.
         */
        public LayoutInflater inflater = getLayoutInflater();

        private PersonAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.presence_item, parent, false);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            DemolitionPersonBean item = getItem(position);
            // In case mode, people that belong to the order are read-only, so a toast is shown
            // instead of opening the editor.
            if (caseMode && item.isOrderPresence()) {
                ToastUtils.show("订单的在场人员不可修改");
            } else {
                AddPresenceActivity.launch(PresenceFragment.this, businessId, item, caseMode, REQUEST_EDIT);
            }
        }

        @Override
        public void bindItem(ViewHolder holder, DemolitionPersonBean item, int position) {
            TextView tvName = holder.getTextView(R.id.tvName);
            TextView content = holder.getTextView(R.id.content);

            tvName.setText(item.name);
            content.setText(item.content);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.order_person_list_fragment;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // 设置按钮名称
        TextView tvAdd = (TextView) ActivityNavigator.findView(rootView, R.id.btn_add);
        tvAdd.setText("添加在场人员");
        mEmptyView.setText("暂未设置在场人员");

        // Only pull-to-refresh is used, because the whole list arrives in one request.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPersons();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must be assigned before startRefresh, because loadPersons and
        // updateEmptyView use it.
        mRecyclerView.setAdapter(adapter = new PersonAdapter());

        // Starts the first load through the refresh listener.
        mRefreshLayout.startRefresh();
    }
}
