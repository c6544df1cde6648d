/*
 * Loads one order's detail from the server and shows it, using the empty view as loading label,
 * failure label and retry button. The order number and notaryChecked flag are copied from the
 * hosting NotaryCheckDetailActivity on attach and on reload, and notaryChecked picks which of two
 * CaseApi calls is made. A successful response is stored in orderDetail, bound into the text views
 * and two RecyclerViews, and partly copied back to the activity. Both InfoAdapter instances read
 * rows straight from orderDetail, so notifying them after each response is what updates the lists.
 */
package com.telrevex.pro.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.RemoteOrderDetailBean;
import com.telrevex.pro.ui.web.WebActivity;

import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.net.HttpClient;
import core.app.ui.base.BaseFragment;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;

import io.reactivex.Observable;

import common.util.ToastUtils;

import java.util.List;

public class NotaryCheckDetailFragment extends BaseFragment {
    /**
     * Copies of the activity's fields, refreshed by loadFromActivity; they keep their old values
     * when the host is some other activity.
     */
    private boolean notaryChecked;
    private String orderNo;
    @BindView(R.id.order_no)
    public TextView mTvOrderNo;
    @BindView(R.id.notary_file_name)
    public TextView mTvNotaryFileName;
    @BindView(R.id.notary_product)
    public TextView mTvNotaryProduct;
    @BindView(R.id.created_time)
    public TextView mTvCreatedTime;
    @BindView(R.id.notaryTimeTips)
    public TextView mTvNotaryTimeTips;
    @BindView(R.id.notary_time)
    public TextView mTvNotaryTime;
    @BindView(R.id.notary_file_no)
    public TextView mTvNotaryFileNo;
    @BindView(R.id.notary_type)
    public TextView mTvNotaryType;
    @BindView(R.id.stop_reason)
    public TextView mTvStopReason;
    @BindView(R.id.fileName)
    public TextView mTvFileName;
    @BindView(R.id.openFile)
    public TextView mTvOpenFile;
    @BindView(R.id.order_status)
    public TextView mTvOrderStatus;
    @BindView(R.id.empty_view)
    public TextView mTvEmptyView;
    @BindView(R.id.content)
    public View mContentLayout;
    @BindView(R.id.recycler_subject)
    public RecyclerView mRecyclerSubject;
    @BindView(R.id.recycler_relation)
    public RecyclerView mRecyclerRelation;
    /**
     * Null until a request succeeds and reset to null when one fails; it decides between empty
     * view and content and backs both adapters.
     */
    private RemoteOrderDetailBean orderDetail;

    private void updateEmptyState() {
        if (orderDetail == null) {
            mTvEmptyView.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        } else {
            mTvEmptyView.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadFromActivity(Context context) {
        if (context instanceof NotaryCheckDetailActivity) {
            NotaryCheckDetailActivity activity = (NotaryCheckDetailActivity) context;
            orderNo = activity.orderNo;
            notaryChecked = activity.notaryChecked;
        }
    }

    /**
     * A null response changes nothing, so the previous text stays in place.
     */
    private void bindDetail(RemoteOrderDetailBean detail) {
        if (detail == null)
            return;
        mTvOrderNo.setText(detail.orderNo);
        mTvNotaryFileName.setText(detail.paperTitle);
        mTvNotaryProduct.setText(detail.productName);
        mTvCreatedTime.setText(detail.orderCreateTime);
        mTvNotaryTime.setText(detail.certificateTime);
        mTvNotaryFileNo.setText(detail.notaryNum);
        mTvNotaryType.setText(detail.notaryItem);
        mTvStopReason.setText(detail.abortReason);
        // The stop reason is shown first and hidden again only for a non-terminal order whose
        // abortReason left it empty; a terminal order keeps it visible and relabels the time
        // caption.
        ActivityNavigator.setVisibility(mTvStopReason, View.VISIBLE);
        if (detail.isTerminalStatus(!notaryChecked)) {
            mTvNotaryTimeTips.setText("终止时间");
        } else {
            if (mTvStopReason.length() == 0)
                ActivityNavigator.setVisibility(mTvStopReason, View.GONE);
        }
        mTvFileName.setText(detail.paperTitle + ".pdf");
        mTvOrderStatus.setText(detail.orderStatusName);

        // Needs orderDetail already assigned, since syncToActivity reads orderStatus and productNo
        // from the field; onSuccess assigns it before calling bindDetail.
        syncToActivity(detail.documentPath, detail.paperTitle);
        // Empty lists hide their recycler; lists with items show it again.
        if (detail.orderTrusteeInfoList == null || detail.orderTrusteeInfoList.isEmpty()) {
            ActivityNavigator.setVisibility(mRecyclerRelation, View.GONE);
        } else {
            ActivityNavigator.setVisibility(mRecyclerRelation, View.VISIBLE);
        }
        if (detail.notaryPaperInfos == null || detail.notaryPaperInfos.isEmpty()) {
            ActivityNavigator.setVisibility(mRecyclerSubject, View.GONE);
        } else {
            ActivityNavigator.setVisibility(mRecyclerSubject, View.VISIBLE);
        }
        // The adapters hold no copy of the data, so this notify makes them re-read counts and rows
        // from the new orderDetail.
        refreshRecycler(mRecyclerSubject);
        refreshRecycler(mRecyclerRelation);

    }

    private void loadDetail(boolean isUserAction) {
        // Without an order number no request is made and the empty view keeps its current text.
        if (TextUtils.isEmpty(orderNo)) {
            Logger.log("notary check detail. orderNo is null");
            return;
        }
        // Only a user-started load shows the loading indicator; reload() loads quietly.
        if (isUserAction)
            showLoading(getString(R.string.loading));
        mTvEmptyView.setText("加载中");

        // Both endpoints take the same orderNo; notaryChecked true calls getNotaryCheckDetail,
        // false calls getOrderDetail.
        Observable<RemoteOrderDetailBean> observable = notaryChecked ?
                HttpClient.create(CaseApi.class).getNotaryCheckDetail(orderNo)
                : HttpClient.create(CaseApi.class).getOrderDetail(orderNo);
        observable.compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<RemoteOrderDetailBean>() {
            // Each loadDetail subscribes a new observer, so this flag belongs to one request.
            private boolean succeeded;

            @Override
            public void onSuccess(RemoteOrderDetailBean data) {
                succeeded = true;
                orderDetail = data;
                bindDetail(orderDetail);
                updateEmptyState();
            }

            @Override
            public void onFinish() {
                // A failed request clears orderDetail, so the empty view then offers a retry
                // via its click.
                if (!succeeded) {
                    orderDetail = null;
                    updateEmptyState();
                }
                // Also reached after a success that delivered null data: bindDetail skipped it and
                // the empty view shows the failure label.
                if (orderDetail == null) {
                    mTvEmptyView.setText("加载失败");
                }
                // Runs on every finish, including quiet reloads that never showed the indicator.
                hideLoading();
                super.onFinish();
            }
        });
    }

    /**
     * Skips a RecyclerView that setupRecycler left without an adapter because the context was
     * null.
     */
    private void refreshRecycler(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Writes only when hosted by NotaryCheckDetailActivity; path and title come from the
     * arguments, status and product number from orderDetail.
     */
    private void syncToActivity(String documentPath, String paperTitle) {
        if (getActivity() instanceof NotaryCheckDetailActivity) {
            NotaryCheckDetailActivity activity = (NotaryCheckDetailActivity) getActivity();
            activity.documentPath = documentPath;
            activity.paperTitle = paperTitle;
            activity.notaryNoStatus = orderDetail.orderStatus;
            activity.productNo = orderDetail.productNo;

        }
    }


    @Override
    public void onAttachContext(Context context) {
        super.onAttachContext(context);
        // Runs before onViewCreated, so the first loadDetail already has orderNo and
        // notaryChecked.
        loadFromActivity(context);
    }

    /**
     * The activity calls this on each new intent; the re-read fields may name another order, and
     * the load shows no indicator.
     */
    public void reload() {
        loadFromActivity(getContext());
        loadDetail(false);
    }

    /**
     * subjectLayout true gives a TYPE_SUBJECT adapter for the paper list, false a TYPE_RELATION
     * adapter for the trustee list.
     */
    private void setupRecycler(RecyclerView recyclerView, boolean subjectLayout) {
        if (getContext() == null) return;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new InfoAdapter(subjectLayout ? InfoAdapter.TYPE_SUBJECT : InfoAdapter.TYPE_RELATION));
    }

    @OnClick({R.id.empty_view, R.id.openFile})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_view:
                // Retries only while nothing is loaded.
                if (orderDetail == null)
                    loadDetail(true);
                break;
            case R.id.openFile:
                // Without a loaded detail or a document path only a toast appears; otherwise a
                // WebActivity opens with paperTitle as title and documentPath passed as the
                // filePath part.
                if (orderDetail == null || TextUtils.isEmpty(orderDetail.documentPath)) {
                    ToastUtils.show("当前订单无公证文书");
                } else {
                    new WebActivity.Build("https://www.viewer.example/onlineSignature/show-pdf.htm", orderDetail.paperTitle)
                            .addPart("filePath", orderDetail.documentPath).show(getActivity());
                }
                break;
        }
    }

    /**
     * A null list counts as empty, so a response lacking one of the lists yields zero rows.
     */
    private int countItems(List<?> items) {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupRecycler(mRecyclerSubject, true);
        setupRecycler(mRecyclerRelation, false);
        // Sets empty or content visibility for the current orderDetail before the request starts.
        updateEmptyState();
        loadDetail(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.notary_check_detail_fragment;
    }

    /**
     * One adapter class serves both lists, switched by layoutType; as an inner class it reads the
     * fragment's current orderDetail for counts and rows.
     */
    public class InfoAdapter extends BaseAdapter<Object> {
        public static final int TYPE_SUBJECT = 1;
        public static final int TYPE_RELATION = 2;
        public int layoutType;

        public InfoAdapter(int type) {
            layoutType = type;
        }

        @Override
        public int getItemCount() {
            return layoutType == TYPE_SUBJECT ?
                    countItems(orderDetail.notaryPaperInfos) :
                    countItems(orderDetail.orderTrusteeInfoList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return layoutType == TYPE_SUBJECT ?
                    getLayoutInflater().inflate(R.layout.remote_order_subject_info_item, parent, false) :
                    getLayoutInflater().inflate(R.layout.remoter_order_relation_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, Object item, int position) {
            // Rows are taken from orderDetail by position; the item argument is not used.
            if (layoutType == TYPE_RELATION) {
                RemoteOrderDetailBean.OrderTrustee relation = orderDetail.orderTrusteeInfoList.get(position);
                holder.getTextView(R.id.client_name).setText(relation.name);
                holder.getTextView(R.id.client_card_type).setText(relation.cardTypeName);
                holder.getTextView(R.id.client_card_no).setText(relation.idCard);
                holder.getTextView(R.id.client_address).setText(relation.address);
                holder.getTextView(R.id.client_business).setText(relation.company);
                holder.getTextView(R.id.client_relations).setText(relation.relation);
            } else {
                RemoteOrderDetailBean.NotaryPaper paperInfo = orderDetail.notaryPaperInfos.get(position);
                holder.getTextView(R.id.name).setText(paperInfo.subjectAuth);
                holder.getTextView(R.id.legal_phone).setText(paperInfo.subjectLegalPersonMobile);
                TextView cardTv = holder.getTextView(R.id.card_no);
                TextView legalNameTv = holder.getTextView(R.id.legal_name);
                TextView legalIdTv = holder.getTextView(R.id.legal_card_no);
                // Both branches set the legal rows' visibility, since a recycled holder may carry
                // the other branch's state; a person shows subjectIdCard on the card row,
                // otherwise subjectUniqueCode with the legal name and ID rows filled.
                if (paperInfo.isPerson()) {
                    cardTv.setText(paperInfo.subjectIdCard);
                    ActivityNavigator.setVisibility(legalNameTv, View.GONE);
                    ActivityNavigator.setVisibility(legalIdTv, View.GONE);
                } else {
                    cardTv.setText(paperInfo.subjectUniqueCode);
                    ActivityNavigator.setVisibility(legalNameTv, View.VISIBLE);
                    ActivityNavigator.setVisibility(legalIdTv, View.VISIBLE);
                    legalNameTv.setText(paperInfo.subjectContactName);
                    legalIdTv.setText(paperInfo.subjectIdCard);
                }
            }
        }
    }
}
