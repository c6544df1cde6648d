/*
 * Lists the notaries and staff taking part in one order, inside OrderDetailActivity. The order id
 * comes from that host activity when the fragment is attached, and a pull-to-refresh calls
 * loadNotaries to replace the adapter's data in full. The add button starts a QR scan for the
 * order; an OK result restarts the refresh so the new participant appears. The add area is hidden
 * when the host reports the order as not accepted.
 */
package com.telrevex.pro.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.ui.cases.NotaryDetailActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import helper.util.PhoneUtils;

import java.util.List;

/**
 * 参与订单的公证人员
 */
public class OrderNotaryListFragment extends BaseFragment {

    /**
     * Request code for the QR scan started in onClick and checked in onActivityResult.
     */
    private static final int REQUEST_ADD_NOTARY = 10;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_add)
    public TextView btnAdd;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.layout_add)
    public ViewGroup addContainer;

    /**
     * Stays 0 if the fragment is attached to any activity other than OrderDetailActivity.
     */
    public long orderId;

    public NotaryAdapter notaryAdapter;

    @Override
    public void onAttachContext(Context context) {
        if (context instanceof OrderDetailActivity) {
            OrderDetailActivity activity = (OrderDetailActivity) context;
            this.orderId = activity.orderId;
        }
    }

    private OrderDetailActivity getHostActivity() {
        // Casts without checking, so it throws if the fragment is hosted elsewhere.
        return ((OrderDetailActivity) getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        btnAdd.setText("添加公证人员");
        mEmptyView.setText("暂无订单参与公证人员");

        // The list is loaded in one request, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadNotaries();
            }
        });

        //recycler_view
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(notaryAdapter = new NotaryAdapter());
        // Starts the first load through onRefresh, which calls loadNotaries.
        mRefreshLayout.startRefresh();

        // 非接受方不显示 添加公证人员
        if (!getHostActivity().accepted) {
            addContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 加载订单 公证人员列表
     */
    private void loadNotaries() {
        ApiClient.create(NfcApi.class)
                .getOrderNotaries(orderId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<PersonBean>>() {
                    @Override
                    public void onSuccess(List<PersonBean> response) {
                        // Each response replaces the whole list; there is no paging.
                        notaryAdapter.setData(response);
                    }

                    @Override
                    public void onFinish() {
                        mRefreshLayout.finishRefreshing();
                        updateEmptyView();
                    }
                });
    }

    public final void updateEmptyView() {
        final boolean visible = notaryAdapter.isEmpty();
        this.mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_add)
    public void onClick(View v) {
        // Started from this fragment, so the scan's result comes back to onActivityResult here.
        QrCodeRecognitionActivity.startScanForOrder(this, getHostActivity().orderId, REQUEST_ADD_NOTARY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.order_person_list_fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_NOTARY && resultCode == Activity.RESULT_OK) {
            // Restarting the refresh reloads the list through onRefresh; other results are
            // ignored.
            mRefreshLayout.startRefresh();
        }
    }

    public class NotaryAdapter extends BaseAdapter<PersonBean> implements View.OnClickListener {

        public LayoutInflater inflater = getLayoutInflater();
        /**
         * Read once when the adapter is created, so a later user change shows only after a new
         * adapter; assumes a current user exists.
         */
        public String currentNotaryId = App.getCurrentUser().notaryCaseNotaryId;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PersonBean data = getItem(position);
            NotaryDetailActivity.startFromPerson(getActivity(), data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.order_notary_list_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, PersonBean data, int pos) {
            holder.getTextView(R.id.name).setText(data.userName);
            View btnCall = holder.getView(R.id.btn_phone);
            btnCall.setOnClickListener(this);
            // The position tag is read back in onClick to find the person to call.
            btnCall.setTag(pos);

            TextView tag1 = holder.getTextView(R.id.tag1);
            TextView tag2 = holder.getTextView(R.id.tag2);
            TextView textOrgName = holder.getTextView(R.id.textOrgName);

            tag1.setText(data.notaryJobDesc);
            // notaryJob "1" selects the notary icon; any other value, including null, gets the
            // worker icon.
            Drawable drawable = getResources().getDrawable("1".equals(data.notaryJob) ? R.mipmap.ic_participant_notary : R.mipmap.ic_participant_worker);
            // setCompoundDrawables uses the drawable's own bounds, so they are set here to its
            // intrinsic size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tag1.setCompoundDrawables(drawable, null, null, null);

            View iv_self = holder.getView(R.id.iv_self);
            // The row for the signed-in notary shows the self marker instead of the call button.
            if (currentNotaryId != null && currentNotaryId.equals(data.notaryId)) {
                iv_self.setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.GONE);
            } else {
                iv_self.setVisibility(View.GONE);
                btnCall.setVisibility(View.VISIBLE);
            }

            textOrgName.setText(data.orgName);
            // The "quit" label appears only for notaries (job "1") who have left the case; any
            // other row hides tag2.
            if ("1".equals(data.notaryJob) && data.isQuitCase()) {
                tag2.setVisibility(View.VISIBLE);
                tag2.setText("已退出");
                tag2.setTextColor(Color.parseColor("#FFFFFF"));
                tag2.setBackgroundResource(R.drawable.bg_person_tag_quit);
            } else {
                tag2.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            final PersonBean data = getItem((int) v.getTag());
            switch (v.getId()) {
                case R.id.btn_phone:
                    // Dials the mobile number of the row whose position was tagged at bind time.
                    PhoneUtils.dial(getContext(), data.userMobile);
                    break;
                default:
                    break;
            }
        }
    }

}
