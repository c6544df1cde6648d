/*
 * Shows a paged, pull-to-refresh list of orders whose filter, tab type and search text are read
 * from the NotaryBeforeFragment in the same activity. setupViews wires refresh and load-more to
 * loadOrders, which fetches one page, parses its "rows" array and either replaces or extends the
 * adapter's data. OrderAdapter draws each order and handles row taps, date edits, transfer and
 * accept actions. The adapter's readOnly flag, taken from the current user's notaryJob, hides the
 * action buttons, and it is recomputed whenever the fragment is shown again. Child screens report
 * back through onActivityResult, which reloads the first page.
 */
package com.telrevex.pro.ui.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.OrderConfigBean;
import com.telrevex.pro.bean.UserBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.kit.log.LogUtils;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.functions.Function;

import helper.util.FragmentUtils;
import common.util.ToastUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 订单列表
 */
public class OrderFragment extends BaseFragment {

    /**
     * Created in setupViews, so it is null before the view exists; every callback that touches it
     * assumes setupViews already ran.
     */
    public OrderAdapter orderAdapter;

    /**
     * Last page number that returned at least one order; load-more asks for currentPage + 1.
     */
    public int currentPage;

    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;


    @Override
    public boolean isLazyLoad() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fresh_recycler_group;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The empty view starts with this text; updateEmptyView only toggles its visibility after
        // each load.
        mEmptyView.setText("暂无订单");

        setupViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 重新显示时更新公证人员权限
            orderAdapter.updateNotaryPermission();
        }
    }

    /**
     * Request code used by onItemClick when it opens OrderDetailActivity.
     */
    private static final int REQUEST_DETAIL = 1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the detail screen reloads the first page; cancelled or other
        // requests leave the list as it is.
        if (requestCode == REQUEST_DETAIL && resultCode ==  Activity.RESULT_OK) {
            loadOrders(1);
        }
    }

    private void setupViews() {
        // Both gestures go through loadOrders: pull-down restarts at page 1, pull-up asks for the
        // page after currentPage.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadOrders(currentPage + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadOrders(1);
            }
        });

        //recycler_view
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created and assigned in the same step, so orderAdapter is set before
        // updateNotaryPermission and the first refresh use it.
        mRecyclerView.setAdapter(orderAdapter = new OrderAdapter());
        orderAdapter.updateNotaryPermission();

        // Starting the refresh programmatically fires onRefresh, which performs the first
        // loadOrders(1).
        mRefreshLayout.startRefresh();
    }

    // 修改订单有效期
    private void saveExpireDate(final int position, long orderId, final int year, final int month, final int day) {
        final String date = year + "-" + month + "-" + day;
        // The local item is changed only after the server accepts the new date; on failure the row
        // keeps its old value.
        ApiClient.create(NfcApi.class)
                .updateExpireDate(orderId, date)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        Calendar c = Calendar.getInstance();
                        // Calendar 的月份从 0 开始
                        c.set(year, month - 1, day, 23, 59, 59);
                        // Both the display string and the millisecond value are updated so the
                        // text and the expired check agree; position is the row index captured
                        // when the picker opened.
                        orderAdapter.getItem(position).expireDate = date;
                        orderAdapter.getItem(position).updateExpireDate(c.getTimeInMillis());
                        orderAdapter.notifyItemChanged(position);
                    }
                });
    }

    /**
     * Needs a NotaryBeforeFragment in the same activity for its filter, tab type and search text;
     * without it nothing is requested and the refresh indicators are left running.
     */
    public final void loadOrders(final int page) {
        NotaryBeforeFragment notaryFragment = FragmentUtils.findFragment((BaseActivity) getActivity(), NotaryBeforeFragment.class);
        if (notaryFragment == null) {
            LogUtils.warn("NotaryBeforeFragment not found");
            return;
        }
        String searchText = notaryFragment.mSearchView.getText().toString();
        String searchType = notaryFragment.getSelectedTabType();

        ApiClient.create(NfcApi.class)
                .getOrders(notaryFragment.selectedValue, searchType, searchText, page)
                .map(ResponseObserver.transform(new Function<JsonObject, Object>() {
                    @Override
                    public List<OrderConfigBean.Order> apply(JsonObject apiResponse) throws Exception {
                        // Anything other than a JSON array under "rows", including a missing key,
                        // yields an empty list instead of a parse error.
                        com.google.gson.JsonElement rows = apiResponse.get("rows");
                        if (rows instanceof com.google.gson.JsonArray) {
                            Gson gson = new Gson();
                            final List<OrderConfigBean.Order> list = gson.fromJson(rows, new TypeToken<List<OrderConfigBean.Order>>(){}.getType());
                            return list;
                        }
                        return Collections.EMPTY_LIST;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<OrderConfigBean.Order>>() {
                    @Override
                    public void onSuccess(List<OrderConfigBean.Order> response) {
                        // An empty page does not advance currentPage: if page 3 comes back empty,
                        // currentPage stays 2 and the next load-more asks for page 3 again.
                        if (!response.isEmpty()) {
                            currentPage = page;
                        }
                        // page > 1 is passed as the second flag, so a page-1 load is handled
                        // differently from a load-more page.
                        orderAdapter.updateData(response, page > 1);
                    }

                    @Override
                    public void onFinish() {
                        // Both indicators are finished here, whichever gesture started this load.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        updateEmptyView();
                    }
                });
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(orderAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Row renderer and click handler for orders; each clickable view carries its adapter position
     * as a tag, set in bindItem and read back in onClick.
     */
    public class OrderAdapter extends BaseAdapter<OrderConfigBean.Order> implements View.OnClickListener {

        public LayoutInflater inflater;

        /**
         * When true, bindItem hides the transfer and accept buttons on every row.
         */
        public boolean readOnly;

        private OrderAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.order_fragment_item, parent, false);
            return v;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            // The tag is the position stored at bind time; a view without a tag is ignored.
            final int pos = (int) tag;

            switch (v.getId()) {
                // Tapping the validity date opens a picker starting today; setMinDate blocks past
                // dates, and bindItem makes this view clickable only for received orders.
                case R.id.order_end_time:
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            onDatePicked(pos, view, year, month, dayOfMonth);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    dialog.show();
                    break;
                case R.id.btn_move: {
                    // A user whose notaryJob is 0 is switched to read-only and the list is
                    // redrawn, so the buttons they just tapped disappear.
                    if (App.getCurrentUser().notaryJob == 0) {
                        readOnly = true;
                        ToastUtils.show("只有公证员才可操作");
                        notifyDataSetChanged();
                        return;
                    }
                    // After a successful transfer the order is removed from this list rather than
                    // reloaded.
                    OrderDetailFragment.showTransferDialog((BaseActivity) getActivity(), getItem(pos).orderId, new Runnable() {
                        @Override
                        public void run() {
                            refreshOrderItem(pos);
                        }
                    });
                    break;
                }
                case R.id.btn_recevie: {
                    //接受订单
                    if (App.getCurrentUser().notaryJob == 0) {
                        readOnly = true;
                        ToastUtils.show("只有公证员才可操作");
                        notifyDataSetChanged();
                        return;
                    }
                    OrderDetailFragment.showAcceptDialog(getActivity(), getItem(pos).orderId, new Runnable() {
                        @Override
                        public void run() {
                            NotaryBeforeFragment notaryFragment = FragmentUtils.findFragment((BaseActivity) getActivity(), NotaryBeforeFragment.class);
                            // 类型为"1"时重新加载列表，否则只更新该项
                            if (notaryFragment != null && "1".equals(notaryFragment.getSelectedTabType())) {
                                loadOrders(1);
                            } else {
                                getItem(pos).receiveOrder();
                                orderAdapter.notifyItemChanged(pos);
                            }
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }

        private void refreshOrderItem(int pos) {
            OrderFragment.this.orderAdapter.removeItem(pos);
        }

        private void onDatePicked(int pos, DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based, so one is added before the date string is built.
            saveExpireDate(pos, getItem(pos).orderId, year, month + 1, dayOfMonth);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderConfigBean.Order order = getItem(position);
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            // Extras passed to the detail screen: order id, number, expiry in milliseconds,
            // whether it is received, and the operator name.
            intent.putExtra("index", order.orderId);
            intent.putExtra("orderNum", order.orderNum);
            intent.putExtra("text", order.expireDateLong());
            intent.putExtra("type", order.isRecevie());
            intent.putExtra("person_name", order.operator);
            // Started from the fragment with REQUEST_DETAIL so the result comes back to
            // OrderFragment.onActivityResult.
            startActivityForResult(intent, REQUEST_DETAIL);
        }

        @Override
        public void bindItem(ViewHolder holder, OrderConfigBean.Order data, int pos) {
            holder.getTextView(R.id.order_no).setText("订单号：" + data.orderNum);
            holder.getTextView(R.id.order_name).setText(data.getOrderName());
            holder.getTextView(R.id.order_time).setText("" + data.createTime);
            holder.getTextView(R.id.order_person).setText("" + data.operator);
            holder.getTextView(R.id.order_mobile).setText("" + (data.operatorPhone != null ? data.operatorPhone : ""));
            holder.getTextView(R.id.order_type).setText(data.serviceTypeName);
            // The taker and notary lines are shown only once the order has been received.
            holder.getView(R.id.layoutTaker).setVisibility(data.isRecevie() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.layoutNotary).setVisibility(data.isRecevie() ? View.VISIBLE : View.GONE);
            holder.getTextView(R.id.order_taker).setText("承办人：" + (data.testifyNotaryName != null ? data.testifyNotaryName : ""));
            holder.getTextView(R.id.order_notary).setText("公证员：" + (data.notaryName != null ? data.notaryName : ""));
            TextView expire_time = holder.getTextView(R.id.order_end_time);
            TextView btnReceive = holder.getTextView(R.id.btn_recevie);
            TextView btnMove = holder.getTextView(R.id.btn_move);
            TextView order_status = holder.getTextView(R.id.order_status);
            btnReceive.setTag(pos);
            btnReceive.setOnClickListener(this);
            btnMove.setTag(pos);
            btnMove.setOnClickListener(this);
            order_status.setText(data.orderStatusDesc);
            // Status text uses one color for received orders and another for all others.
            order_status.setTextColor(Color.parseColor(data.isRecevie() ? "#01D171" : "#2A81FF"));
            expire_time.setText("有效期至：" + (data.expireDate != null ? data.expireDate : ""));
            expire_time.setTag(pos);
            expire_time.setOnClickListener(this);

            final boolean isReceived = data.isRecevie();
            // Must follow setOnClickListener, which makes a view clickable; this turns the date
            // back off for orders not yet received.
            expire_time.setClickable(isReceived);

            final long now = System.currentTimeMillis();
            // expireDateLong is compared with the current time on every bind, so a row can change
            // to expired when it is rebound later.
            final boolean expired = now > data.expireDateLong();
            holder.getView(R.id.order_expired).setVisibility(expired ? View.VISIBLE : View.GONE);

            // readOnly or expired hides both buttons; an unreceived order shows transfer and
            // accept; a received order shows only transfer.
            if (readOnly || expired) {
                btnMove.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
            } else {
                if (!isReceived) {
                    btnMove.setVisibility(View.VISIBLE);
                    btnReceive.setVisibility(View.VISIBLE);
                } else {
                    btnMove.setVisibility(View.VISIBLE);
                    btnReceive.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 根据当前用户是否为公证员更新只读状态，有变化时刷新列表
         */
        public void updateNotaryPermission() {
            boolean old = readOnly;
            UserBean user = App.getCurrentUser();
            // A missing user counts as read-only, the same as notaryJob 0.
            this.readOnly = user == null || user.notaryJob == 0;
            // The list is redrawn only when the flag actually changes.
            if (old != readOnly) {
                notifyDataSetChanged();
            }
        }
    }

}
