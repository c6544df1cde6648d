/*
 * Shows a paged, pull-to-refresh list of remote orders and opens an order's detail screen when a
 * row is tapped. Both pull-to-refresh and load-more call loadOrders. It reads the search text from
 * a NotaryBeforeFragment in the same activity, requests one page from CaseApi and parses the
 * response's "rows" array into order beans. Page 1 replaces the adapter's data and later pages are
 * appended, while the page field remembers the last page that returned rows. When a request
 * finishes, onFinish closes both refresh indicators and shows or hides the empty-state text.
 */
package com.telrevex.pro.ui.order;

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

import com.telrevex.pro.R;
import com.telrevex.pro.bean.RemoteOrderBean;
import com.telrevex.pro.ui.main.NotaryBeforeFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.kit.log.LogUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import helper.util.FragmentUtils;

import java.util.List;

public class RemoteOrderFragment extends BaseFragment {

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    /**
     * Assigned in onViewCreated. Until then it is null, and both updateEmptyView and the success
     * handler dereference it.
     */
    public RemoteOrderAdapter adapter;
    /**
     * The last page number that returned at least one row. It starts at 0, so the first refresh
     * asks for page 1 and each load-more asks for page + 1.
     */
    public int page;

    /**
     * A static entry point that delegates to the private updateEmptyView; the request observer
     * calls it with the enclosing fragment.
     */
    public static void refreshEmptyView(RemoteOrderFragment fragment) {
        fragment.updateEmptyView();
    }

    /**
     * Shows the empty text only when the adapter holds no rows, so it has to run after setData or
     * addData.
     */
    private void updateEmptyView() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Deserializes the "rows" element into a List<RemoteOrderBean>. The TypeToken carries the
     * generic element type, which a plain class literal would lose.
     */
    private Object parseRows(JsonObject response) throws Exception {
        return new Gson().fromJson(response.get("rows"), new TypeToken<List<RemoteOrderBean>>() {}.getType());
    }

    public void loadOrders(int page) {
        NotaryBeforeFragment f = FragmentUtils.findFragment((BaseActivity)getActivity(), NotaryBeforeFragment.class);
        // Without that fragment there is no search text, so no request is sent and only a warning
        // is logged.
        if (f == null) {
            LogUtils.warn("NotaryBeforeFragment not found");
            return;
        }
        String searchCondition = f.mSearchView.getText().toString();
        // The API call emits the raw JSON, transform applies parseRows to it, applySchedulers sets
        // the threads, and the observer below updates the list.
        HttpClient.create(CaseApi.class)
                .getRemoteOrders(searchCondition, page)
                .map(ResponseObserver.transform(this::parseRows))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<RemoteOrderBean>>() {
                    @Override
                    public void onSuccess(List<RemoteOrderBean> response) {
                        // A null or empty page leaves the field unchanged. With the field at 2,
                        // load-more asks for 3; if page 3 comes back empty, the field stays 2 and
                        // the next load-more asks for 3 again.
                        if (response != null && !response.isEmpty()) {
                            // 仅在数据加载成功后才更新page
                            RemoteOrderFragment.this.page = page;
                        }
                        // The parameter decides here, not the field. Page 1 replaces the list even
                        // when it is empty, which clears old results after a new search; any other
                        // page is appended.
                        if (page == 1) {
                            adapter.setData(response);
                        } else {
                            adapter.addData(response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are closed because either a pull-to-refresh or a
                        // load-more may have started this request.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        refreshEmptyView(RemoteOrderFragment.this);
                    }
                });
    }

    public void startRefresh() {
        mRefreshLayout.startRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mEmptyView.setText("暂无订单");
        // Pull-to-refresh always restarts from page 1, while load-more asks for the page after the
        // last one that returned rows.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadOrders(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadOrders(page + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here, before startRefresh below, so the first load has a list to
        // fill.
        mRecyclerView.setAdapter(adapter = new RemoteOrderAdapter());

        mRefreshLayout.startRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fresh_recycler_group;
    }

    @Override
    public boolean isLazyLoad() {
        return true;
    }

    /**
     * The row adapter for orders; as an inner class it uses the fragment's layout inflater and
     * context.
     */
    public class RemoteOrderAdapter extends BaseAdapter<RemoteOrderBean> {

        public LayoutInflater inflater = getLayoutInflater();

        private RemoteOrderAdapter() {
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.remote_order_item, parent, false);
        }

        /**
         * Opens the order detail screen with the clicked row's status and order number.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RemoteOrderBean bean = getItem(position);
            NotaryCheckDetailActivity.startWithoutNotaryNo(getContext(), bean.orderStatus, false, bean.orderNo);
        }

        @Override
        public void bindItem(ViewHolder holder, RemoteOrderBean bean, int position) {
            TextView tvNo = holder.getView(R.id.order_no);
            TextView tvType = holder.getView(R.id.order_type);
            TextView tvDangshi = holder.getView(R.id.order_name);
            TextView tvStatus = holder.getView(R.id.order_status);
            TextView tvTime = holder.getView(R.id.tvTime);
            TextView tvPay = holder.getView(R.id.tvPay);
            TextView tvOrderPayName = holder.getView(R.id.tvName);
            TextView orderPayStatus = holder.getView(R.id.tvStatus);
            tvNo.setText("订单号：" + bean.orderNo);
            tvDangshi.setText(bean.dangShiRen);
            tvType.setText(bean.notaryItem);
            tvTime.setText("下单时间：" + bean.getOrderCreateTime());
            tvPay.setText("付款方式：" + bean.getBusinessType());
            tvOrderPayName.setText("支付状态：" + bean.getOrderPayName());
            orderPayStatus.setText("");
            tvStatus.setText(bean.orderStatusName);
            // Statuses 3 and 5 each get their own colour, 6 and 7 share one, and any other status
            // falls back to the default. The colour is set on every bind for the same reuse
            // reason.
            switch (bean.orderStatus) {
                case 3:
                    tvStatus.setTextColor(0xFF2999FF);
                    break;
                case 5:
                    tvStatus.setTextColor(0xFF0DD78D);
                    break;
                case 6:
                    tvStatus.setTextColor(0xFFCCCCCC);
                    break;
                case 7:
                    tvStatus.setTextColor(0xFFCCCCCC);
                    break;
                default:
                    tvStatus.setTextColor(0xFF999999);
                    break;
            }
        }
    }
}
