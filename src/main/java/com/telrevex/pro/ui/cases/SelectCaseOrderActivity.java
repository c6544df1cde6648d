/*
 * Lets the user search a paged server list of orders, select several of them, and return the
 * selection to the caller as a result. A refresh or a search action loads page 1 and replaces the
 * list, while pull-up loads the next page and appends it. Only the first successful load applies
 * the order ids passed at launch. Selection lives in the adapter's map keyed by order id;
 * confirming turns it into a comma-separated id string plus a display name and finishes with
 * RESULT_OK.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.OrderConfigBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择案件的订单
 */

public class SelectCaseOrderActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.input)
    public EditText mInput;
    private OrderAdapter adapter;

    /**
     * Last page that returned at least one order; load-more always requests the page after it.
     */
    private int pageIndex = 1;
    private String selectedOrderIds;
    /**
     * Cleared on the first successful load, so the launch ids are applied once and later pages or
     * refreshes do not overwrite the user's own changes.
     */
    private boolean pendingInitialSelection = true;

    /**
     * orderIds is a comma-separated list of ids to preselect; initView reads it back from the
     * intent.
     */
    public static void startForResult(Activity context, String orderIds, int reqCode) {
        Intent intent = new Intent(context, SelectCaseOrderActivity.class);
        intent.putExtra("orderIds", orderIds);
        context.startActivityForResult(intent, reqCode);
    }

    public static void startForResult(Fragment fragment, String orderIds, int reqCode) {
        Intent intent = new Intent(fragment.getContext(), SelectCaseOrderActivity.class);
        intent.putExtra("orderIds", orderIds);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mEmptyView.setText("暂无订单");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new OrderAdapter(this));

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadOrders(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadOrders(pageIndex + 1);
            }
        });

        // Any editor action reloads page 1 with the current text and returns true, which consumes
        // the action.
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            loadOrders(1);
            return true;
        });

        // Starting the refresh triggers onRefresh, which performs the first load of page 1.
        mRefreshLayout.startRefresh();

        selectedOrderIds = getIntent().getStringExtra("orderIds");
    }

    private void loadOrders(final int page) {
        // The typed order number is sent as the query, and it may be empty.
        String orderNo = mInput.getText().toString();

        ApiClient.create(CaseApi.class)
                .queryOrders(orderNo, page)
                .map(ResponseObserver.transform(result -> {
                    // Parses the chooseSceneOrderVos member of the response into a list of orders
                    // with Gson.
                    return new Gson().fromJson(result.get("chooseSceneOrderVos"), new TypeToken<List<OrderConfigBean.Order>>() {
                    }.getType());
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<OrderConfigBean.Order>>() {
                    @Override
                    public void onSuccess(List<OrderConfigBean.Order> list) {
                        // An empty page leaves pageIndex unchanged, so load-more asks for the same
                        // page again. For example, with pageIndex 1, an empty page 2 keeps it at
                        // 1, and the next pull-up requests page 2 once more.
                        if (list.size() > 0) {
                            pageIndex = page;
                        }
                        // Page 1 replaces the adapter's list, so a refresh or a new search
                        // discards the pages loaded before it; any other page is appended.
                        if (page == 1)
                            adapter.setData(list);
                        else
                            adapter.addData(list);

                        applySelectedOrderIds();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Shows the empty text when the adapter holds no orders, then stops both
                        // the refresh and the load-more indicators, whichever one was running.
                        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                });
    }

    // Marks the orders passed in via the intent as selected, only after the first load.
    private void applySelectedOrderIds() {
        if (!pendingInitialSelection) {
            return;
        }
        pendingInitialSelection = false;
        // Splitting "12,40" gives two ids. An empty extra gives one empty id that matches no
        // order, and an extra holding only commas gives none.
        String[] ids = selectedOrderIds != null ? selectedOrderIds.split(",") : null;
        if (ids == null || ids.length == 0) {
            return;
        }

        for (String orderId : ids) {
            for (OrderConfigBean.Order order : adapter.getData()) {
                // The numeric id is turned into text before comparing, so 40 becomes "40". Ids
                // that are not among the orders loaded so far are not added to the selection.
                if (TextUtils.equals(orderId, order.orderId + "")) {
                    adapter.getSelectedOrders().put(order.orderId, order.orderName);
                    break;
                }
            }
        }
        // A full refresh is needed because matching rows can be anywhere in the loaded list.
        adapter.notifyDataSetChanged();
    }

    private void confirmSelection() {
        final Map<Long, String> selectedOrders = adapter.getSelectedOrders();
        final int size = selectedOrders.size();
        String orderName = null;
        // No selection gets a fixed label meaning all cases, and two or more selections get a
        // label meaning some cases. A single selection takes that order's own name inside the loop
        // below.
        if (size == 0) {
            orderName = "所有案件";
        } else if (size == 1) {
        } else {
            orderName = "部分案件";
        }

        // Each id gets a leading comma, and the first one is cut off afterwards; for example, keys
        // 7 and 9 build ",7,9", which becomes "7,9". HashMap order decides the sequence, not the
        // order of selection.
        StringBuilder orderIds = new StringBuilder();
        for (Map.Entry<Long, String> entry : selectedOrders.entrySet()) {
            orderIds.append(",").append(entry.getKey());

            if (size == 1)
                orderName = entry.getValue();
        }

        // With nothing selected, the id string is empty rather than null.
        returnResult(orderIds.length() > 0 ? orderIds.substring(1) : orderIds.toString(), orderName);
    }

    private void returnResult(String orderIds, String orderName) {
        Intent intent = new Intent();
        // The result id extra is keyed orderId, while the launch extra is keyed orderIds.
        intent.putExtra("orderId", orderIds);
        intent.putExtra("orderName", orderName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.select_case_order_activity;
    }

    @OnClick({R.id.btn_reset, R.id.clear, R.id.btn_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                // Clears the shared selection map, then redraws every row so that no check mark
                // remains.
                adapter.getSelectedOrders().clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_ok:
                confirmSelection();
                break;
            case R.id.clear:
                // Only empties the search text; the list reloads on the next editor action or
                // refresh.
                mInput.setText("");
                break;
        }
    }

    public static class OrderAdapter extends BaseAdapter<OrderConfigBean.Order> {

        /**
         * Keyed by order id, so an order that appears on two pages counts once. The value is the
         * order name, which becomes the display name when it is the only selection.
         */
        private final Map<Long, String> selectedOrders = new HashMap<>();

        private final Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.select_case_order_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, OrderConfigBean.Order item, int position) {
            View check = holder.getView(R.id.check);
            TextView content = holder.getTextView(R.id.content);

            check.setSelected(selectedOrders.containsKey(item.orderId));
            content.setText(item.orderName);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderConfigBean.Order order = getItem(position);
            // A tap toggles the order in or out of the selection, and notifyItemChanged rebinds
            // only that row, whose check state bindItem reads from this map.
            if (selectedOrders.containsKey(order.orderId)) {
                selectedOrders.remove(order.orderId);
            } else {
                selectedOrders.put(order.orderId, order.orderName);
            }
            notifyItemChanged(position);
        }

        /**
         * Returns the live map, so callers that change it must notify the adapter, as reset and
         * preselection do.
         */
        public Map<Long, String> getSelectedOrders() {
            return selectedOrders;
        }
    }

}
