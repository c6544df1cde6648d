/*
 * A paged bill list with pull-to-refresh and load-more. Both gestures go through loadPage, which
 * fetches one page, parses its "data" array with Gson, and either replaces or appends the adapter
 * data. The page number is recorded only in onSuccess. onFinish stops both indicators and shows
 * the empty hint when there are no items; tapping the hint starts a new refresh. Rows expand one
 * at a time to show their details.
 */
package com.telrevex.pro.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.BillBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ToastUtils;

import jacky.widget.EmptyHintView;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.empty_hint_view)
    public EmptyHintView mEmptyHintView;

    private BillAdapter adapter;
    /**
     * The last page loaded successfully, 0 before the first success; load-more requests page + 1.
     */
    private int page;

    @Override
    public int getLayoutId() {
        return R.layout.bill_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new BillAdapter());
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(page + 1);
            }
        });
        // startRefresh runs the refresh listener, so the first page loads with the refresh
        // animation showing.
        mRefreshLayout.startRefresh();
    }

    private void loadPage(int page) {
        HttpClient.create(ApiService.class).getBills(page)
                .compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                Gson gson = new Gson();
                List<BillBean> billData = gson.fromJson(response.get("data"), new TypeToken<ArrayList<BillBean>>() {}.getType());
                // The flag is true only for pages after the first, which separates load-more
                // results from a page-1 refresh.
                adapter.updateData(billData, page > 1);
                // An empty later page means there is nothing more to load. page still advances to
                // that number, so the next load-more asks for the page after it.
                if (billData.isEmpty() && page>1) {
                    ToastUtils.show("已全部加载完！");
                }
                if (adapter.isEmpty()) {
                    mEmptyHintView.setUpHint("您还没有账单记录");
                }
                // Example: a successful load of page 2 sets the field to 2, so the next load-more
                // requests page 3.
                BillActivity.this.page = page;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are stopped here because loadPage does not record which gesture
                // started the request.
                updateListState();
            }
        });
    }

    private void updateListState() {
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        // The hint is visible only when the adapter has no items; its text is set in onSuccess.
        mEmptyHintView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.empty_hint_view})
    public void onClick(View v) {
        if (v.getId() == R.id.empty_hint_view) {
            mRefreshLayout.startRefresh();
        }
    }

    public class BillAdapter extends BaseAdapter<BillBean> {
        /**
         * -1 means no row is expanded; at most one row is expanded at a time.
         */
        private int selectedPosition = -1;

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.bill_list_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, BillBean item, int position) {
            ImageView arrow = holder.getImageView(R.id.ivArrow);
            TextView typeView = holder.getTextView(R.id.tvType);
            TextView timeView = holder.getTextView(R.id.tvTime);
            TextView moneyView = holder.getTextView(R.id.tvMoney);
            TextView contentView = holder.getTextView(R.id.tvContent);
            typeView.setText(item.itemOrderType());
            timeView.setText(item.itemTime());
            moneyView.setText(item.itemPay());
            // Both branches set every view, because recycled holders may carry the expanded state
            // of another row.
            if (selectedPosition == position) {
                arrow.setSelected(true);
                contentView.setVisibility(View.VISIBLE);
                holder.getView(R.id.line).setVisibility(View.VISIBLE);
                contentView.setText(item.getBillDetail());
            } else {
                arrow.setSelected(false);
                contentView.setVisibility(View.GONE);
                holder.getView(R.id.line).setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // Example: tapping row 2 expands it, tapping row 2 again collapses it (-1), and
            // tapping row 5 while 2 is open moves the expansion to 5. notifyDataSetChanged rebinds
            // all rows so the old row collapses.
            selectedPosition = selectedPosition == position ? -1 : position;
            notifyDataSetChanged();
        }
    }
}
