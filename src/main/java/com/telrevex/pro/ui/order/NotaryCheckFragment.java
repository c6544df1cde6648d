/*
 * Shows a paged, searchable, status-filtered list of notary orders for review, and lets the
 * reviewer accept or refuse orders whose status is 0. Pull-to-refresh and load-more both go
 * through loadOrders, which replaces the adapter's rows for page 1 and appends them for later
 * pages, then toggles the empty view. The search box and the filter popup only update the keyword
 * and orderStatus fields and then trigger a refresh, so every request sends both values together.
 * Accepting first fetches and caches the host notaries, shows a picker, then posts the choice.
 * Refusing asks for a reason in a dialog. Each successful action starts a fresh refresh.
 */
package com.telrevex.pro.ui.order;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.telrevex.pro.bean.NotaryCheckBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.ui.main.MessageActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.app.dialog.FilterPopup;
import com.core.dialog.InputDialog;
import core.app.dialog.SelectDialog;
import com.core.net.ApiClient;
import common.app.net.NotaryApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.util.ActivityNavigator;
import com.common.adapter.ViewHolder;
import app.common.adapter.BaseAdapter;

import common.util.ToastUtils;

import jacky.widget.SearchLayout;

import java.util.ArrayList;
import java.util.List;

public class NotaryCheckFragment extends BaseFragment {

    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.layout_search)
    public SearchLayout mSearchView;

    /**
     * Last page that returned at least one row. Load-more asks for page + 1, so an empty page
     * leaves this unchanged and the next load-more requests that same page again.
     */
    private int page;
    private FilterPopup mQueryMenu;
    private NotaryCheckAdapter adapter;
    /**
     * Host notaries fetched by requestSigners and reused for every later accept while the list is
     * non-empty; nothing in this class clears it.
     */
    private List<StepBean> notaries;
    /**
     * Comma-separated status codes sent with each list request. It stays empty until the first
     * load fills in the default set, and after that only the filter popup's tag replaces it.
     */
    private String orderStatus;
    /**
     * Search text sent with each list request; null until the user first submits a search.
     */
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        getTitleBar().setTitle("出证审查");
        ActivityNavigator.findView(v, R.id.btn_more).setVisibility(View.GONE);
        ActivityNavigator.findView(v, R.id.layout_btn).setVisibility(View.GONE);
        ActivityNavigator.findView(v, R.id.tabLayout).setVisibility(View.GONE);

        mEmptyView.setText("暂无订单");

        // Submitting the search stores the text and restarts from page 1 through the refresh
        // listener. Returning true consumes the editor action.
        mSearchView.setOnEditorActionListener((v1, actionId, event) -> {
            keyword = v1.getText().toString();
            mRefreshLayout.startRefresh();
            return true;
        });

        mRefreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadOrders(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadOrders(page + 1);
            }
        });

        // The adapter must be assigned before startRefresh below, because loadOrders and its
        // callbacks dereference it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter = new NotaryCheckAdapter());
        mRefreshLayout.startRefresh();

        if (App.isHomeMode()) {
            getTitleBar().hiddenLeft();
        }
    }

    /**
     * The parameter shadows the field, and the field is written in onSuccess only when rows came
     * back. Example: after pages 1 and 2 have loaded the field is 2; a load-more for page 3 that
     * returns an empty list keeps it at 2.
     */
    public void loadOrders(final int page) {
        // no filter picked yet: query all statuses
        if (TextUtils.isEmpty(orderStatus)) {
            orderStatus = "0,1,2,3,33,34,5,62,63,64,71,72,73,92,93";
        }
        // Gson parses the response's remoteTestifyOrderVos member into a list of NotaryCheckBean
        // before the observer receives it on the schedulers chosen by applySchedulers.
        ApiClient.create(NotaryApi.class)
                .getOrderList(page, orderStatus, keyword)
                .map(ResponseObserver.transform(response -> {
                    return new Gson().fromJson(response.get("remoteTestifyOrderVos"), new TypeToken<List<NotaryCheckBean>>() {
                    }.getType());
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<NotaryCheckBean>>() {
                    @Override
                    public void onSuccess(List<NotaryCheckBean> list) {
                        if (list != null && !list.isEmpty())
                            NotaryCheckFragment.this.page = page;
                        // Page 1 replaces the adapter contents, so a new search or filter drops
                        // the old rows; any other page appends.
                        if (page == 1) {
                            adapter.setData(list);
                        } else {
                            adapter.addData(list);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        updateEmptyState();
                    }
                });
    }

    @OnClick({R.id.btn_query, R.id.btn_msg})
    public void onClick(View v) {
        if (v.getId() == R.id.btn_query) {
            // The search field is collapsed before the popup opens. The popup is built once and
            // reused, and its callback receives the chosen view.
            mSearchView.collapse();
            if (mQueryMenu == null) {
                mQueryMenu = new FilterPopup(getContext(), 3, v1 -> onStatusSelected(v1));
            }
            mQueryMenu.show(v);
        } else if (v.getId() == R.id.btn_msg) {
            if (getActivity() == null) return;
            ActivityNavigator.start(getActivity(), MessageActivity.class);
        }
    }

    /**
     * The chosen view must carry a tag under R.id.status_check, since toString() is called on it;
     * that string becomes the status filter for the refresh.
     */
    private void onStatusSelected(View v1) {
        orderStatus = v1.getTag(R.id.status_check).toString();
        mRefreshLayout.startRefresh();
    }

    /**
     * Binds each order row. Only rows with orderStatus 0 show the divider and the two action
     * buttons. The buttons' tags carry the adapter position, which later code uses to look the
     * order up again.
     */
    public class NotaryCheckAdapter extends BaseAdapter<NotaryCheckBean> implements View.OnClickListener {
        private LayoutInflater inflater = getLayoutInflater();

        private NotaryCheckAdapter() {
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.notary_check_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, NotaryCheckBean info, final int pos) {
            TextView orderNo = holder.getTextView(R.id.order_no);
            TextView orderType = holder.getTextView(R.id.order_type);
            TextView orderName = holder.getTextView(R.id.order_name);
            TextView orderStatus = holder.getTextView(R.id.order_status);
            TextView tvTime = holder.getTextView(R.id.tvTime);
            TextView tvEndTime = holder.getTextView(R.id.tvEndTime);
            TextView tvName = holder.getTextView(R.id.tvName);
            TextView tvPhone = holder.getTextView(R.id.tvPhone);
            TextView btnRecevie = holder.getTextView(R.id.btn_recevie);
            TextView btnRefuse = holder.getTextView(R.id.btn_refuse);

            orderNo.setText("申办号：" + info.orderNum);
            orderType.setText(info.notaryItemName);
            orderName.setText(info.userName);

            tvTime.setText("申办时间：" + info.createTime);
            tvEndTime.setText("支付状态：" + info.payStatusName);
            tvName.setText("承办人：" + info.notaryName);
            tvPhone.setText("签发公证员：" + (TextUtils.isEmpty(info.hostNotaryName) ? "" : info.hostNotaryName));
            orderStatus.setText(info.orderStatusName);
            // Rows are recycled, so both branches set visibility explicitly. Without the else
            // branch, a reused row could keep the buttons of an earlier status-0 order.
            if (info.orderStatus == 0) {
                btnRecevie.setTag(pos);
                btnRefuse.setTag(pos);
                btnRecevie.setOnClickListener(this);
                btnRefuse.setOnClickListener(this);

                holder.getView(R.id.line).setVisibility(View.VISIBLE);
                btnRecevie.setVisibility(View.VISIBLE);
                btnRefuse.setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.line).setVisibility(View.GONE);
                btnRecevie.setVisibility(View.GONE);
                btnRefuse.setVisibility(View.GONE);
            }
            // Sets the status text color as opaque ARGB per status code; any code not listed gets
            // the light grey default.
            switch (info.orderStatus) {
                case 0:
                    orderStatus.setTextColor(0xFF0DD78D);
                    break;
                case 1:
                case 2:
                    orderStatus.setTextColor(0xFF999999);
                    break;
                case 3:
                    orderStatus.setTextColor(0xFF333333);
                    break;
                case 33:
                case 63:
                case 72:
                case 92:
                    orderStatus.setTextColor(0xFF2999FF);
                    break;
                case 34:
                    orderStatus.setTextColor(0xFF999999);
                    break;
                case 5:
                    orderStatus.setTextColor(0xFF999999);
                    break;
                case 64:
                case 73:
                case 93:
                    orderStatus.setTextColor(0xFF0DD78D);
                    break;
                case 62:
                case 71:
                case 91:
                    orderStatus.setTextColor(0xFFFD5451);
                    break;
                default:
                    orderStatus.setTextColor(0xFFCCCCCC);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Both dialogs need a live activity, so clicks that arrive after detach are ignored.
            if (getActivity() == null) return;
            switch (v.getId()) {
                case R.id.btn_recevie:
                    requestSigners((int) v.getTag());
                    break;
                case R.id.btn_refuse:
                    // Read from the tag set in bindItem. The order itself is fetched by this
                    // position only when the request is sent.
                    final int pos = (int) v.getTag();
                    // The whole title, including its surrounding newlines, is bolded.
                    SpannableString span = new SpannableString("\n不予受理\n");
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The dialog cannot be cancelled, and its listeners dismiss it explicitly. The
                    // positive listener closes it only once a reason has been entered.
                    new InputDialog(getActivity(), span)
                            .setInput("", "请输入不予受理事由，限50字")
                            .setMaxLength(50, "不能超过50字")
                            .setMultiLine(true)
                            .showCounter(true)
                            .setCanCancel(false)
                            .setNegativeButton(null, (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(null, (dialog, which) -> onRefuseConfirmed(pos, dialog, which))
                            .show();
                    break;
            }
        }

        /**
         * An empty reason shows a toast and keeps the dialog open. Otherwise the dialog closes
         * before the request starts. Whitespace-only text passes this check.
         */
        private void onRefuseConfirmed(int pos, DialogInterface dialog, int which) {
            String text = ((InputDialog) dialog).getInputText();
            if (text.length() == 0) {
                ToastUtils.show("请输入不予受理事由");
                return;
            }
            dialog.dismiss();
            sendRefuseRequest(pos, text);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getActivity() == null) return;
            NotaryCheckBean info = getItem(position);
            NotaryCheckDetailActivity.startWithNotaryNo(getActivity(), info.id, info.orderStatus, info.orderNum);
        }
    }

    /**
     * The order is looked up by adapter position at send time. Loading is shown for the call and
     * hidden in onFinish. On success, a refresh from page 1 shows the updated list.
     */
    private void sendRefuseRequest(int idx, String refuseReason) {
        showLoading(getString(R.string.loading));
        NotaryCheckBean info = adapter.getItem(idx);
        ApiClient.create(NotaryApi.class)
                .refuseOrder(info.id, refuseReason)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show("拒绝受理成功");
                        mRefreshLayout.startRefresh();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * With a cached non-empty list, the picker opens at once with no network call; otherwise the
     * host notaries are fetched first.
     */
    private void requestSigners(int idx) {
        if (notaries != null && notaries.size() > 0) {
            showSignerPicker(idx);
            return;
        }

        showLoading(getString(R.string.loading));
        ApiClient.create(NotaryApi.class)
                .getHostNotaries()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<com.google.gson.JsonArray>() {
                    @Override
                    public void onSuccess(com.google.gson.JsonArray list) {
                        List<StepBean> result = new ArrayList<>();
                        // A null array counts as empty. That leaves notaries empty, and the picker
                        // then shows its no-signer toast.
                        int n = list != null ? list.size() : 0;
                        NotaryCheckBean info = adapter.getItem(idx);
                        // The order's hostNotaryId is preferred, and notaryId is used when it is
                        // empty. Example: with hostNotaryId empty and notaryId "7", the entry
                        // whose hostNotaryId is "7" is moved to index 0.
                        String id = TextUtils.isEmpty(info.hostNotaryId) ? info.notaryId : info.hostNotaryId;
                        for (int i = 0; i < n; i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            String notaryID = ResponseObserver.getString(item, "hostNotaryId");
                            String notaryName = ResponseObserver.getString(item, "name");
                            // the order's current signer goes first and is shown as preselected
                            if (TextUtils.equals(id, notaryID)) {
                                result.add(0, new StepBean(notaryName, notaryID, false));
                            } else {
                                result.add(new StepBean(notaryName, notaryID, false));
                            }
                        }
                        hideLoading();
                        notaries = result;
                        showSignerPicker(idx);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * The dialog message names notaries.get(0). Each item is shown with the same confirmation
     * text, built from its own title.
     */
    private void showSignerPicker(int idx) {
        if (getActivity() == null) return;
        if (notaries != null && notaries.size() > 0) {
            new SelectDialog(getActivity(), "确定受理")
                    .setMessage(buildConfirmMessage(notaries.get(0).getTitle()))
                    .setItems(notaries)
                    .setItemText(bean -> formatSignerTitle(bean))
                    .setCancelable(false)
                    .setNegativeButton(null, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(null, (dialog, which) -> onSignerSelected(idx, dialog, which))
                    .show();
        } else {
            ToastUtils.show("暂无签发公证员");
        }
    }

    private CharSequence formatSignerTitle(StepBean bean) {
        return buildConfirmMessage(bean.getTitle());
    }

    /**
     * Goes on only when the picker has a selected item whose title equals the picker's selected
     * text; otherwise a toast shows and the dialog stays open. The bean's content is sent as the
     * host notary id.
     */
    private void onSignerSelected(int idx, DialogInterface dialog, int which) {
        SelectDialog picker = (SelectDialog) dialog;
        StepBean bean = picker.getSelectedItem();
        if (bean == null || !TextUtils.equals(picker.getSelectedText(), bean.title)) {
            ToastUtils.show("请选择公证员");
            return;
        }
        dialog.dismiss();
        acceptOrder(idx, bean.content);
    }

    /**
     * Works like sendRefuseRequest: looks the order up by position, shows loading, refreshes page
     * 1 on success and hides loading in onFinish.
     */
    private void acceptOrder(int idx, String hostNotaryId) {
        showLoading(getString(R.string.loading));
        NotaryCheckBean info = adapter.getItem(idx);
        ApiClient.create(NotaryApi.class)
                .acceptOrder(info.id, hostNotaryId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show("受理成功");
                        mRefreshLayout.startRefresh();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * A null name becomes empty so that the span offsets stay in range. The fixed prefix is 8
     * characters long, so the span covers exactly the name. Example: a 3-character name colors
     * indices 8 up to, but not including, 11.
     */
    private CharSequence buildConfirmMessage(String str) {
        if (str == null) str = "";
        SpannableString span = new SpannableString("当前签发公证员为" + str + "，确定受理审查通过？");
        span.setSpan(new ForegroundColorSpan(0xFF2999FF), 8, 8 + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Called from loadOrders' onFinish, so the empty view follows the adapter contents after every
     * list request.
     */
    private void updateEmptyState() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
