/*
 * Shows a two-tab message list: case messages, which are paged and loaded through MessageActivity,
 * and system messages, which are fetched in one request and filtered here. Both tabs share one
 * RecyclerView, one pull-to-refresh layout and one MessageAdapter. The adapter's case-mode flag
 * decides which list is shown and how each row is drawn. Tab clicks go through handleClick, which
 * marks the selected tab, sets the adapter mode, and either starts a refresh that reaches loadPage
 * or reuses the list already loaded. Case rows are read from the activity's list by
 * reloadMessages, and system rows are filled in by the request observer.
 */
package com.telrevex.pro.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.MsgBean;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.net.ApiService;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import support.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab views' tags record whether a tab has loaded before: loadPage sets the tag to 1, and
 * handleClick refreshes only while the tag is still null.
 */
public class MessageFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.message_case)
    public View mMessageCase;
    @BindView(R.id.message_system)
    public View mMessageSystem;
    @BindView(R.id.empty_view)
    public View mEmptyView;

    /**
     * Created in onViewCreated, so every method that reads it must run after the view exists.
     */
    public MessageAdapter adapter;
    /**
     * Holds the filtered system messages. Case messages live in MessageActivity.messages instead,
     * so switching tabs swaps which list the adapter points at.
     */
    private final List<MsgBean> messages = new ArrayList<>();

    @Override
    public int getLayoutId()
    {
        return R.layout.message_fragment;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter = new MessageAdapter());
        // Pull-down always reloads page 1. Load-more asks for the page after the activity's
        // current pageIndex, for example pageIndex 3 gives loadPage(4); load-more is disabled on
        // the system tab.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                MessageActivity activity = (MessageActivity) getActivity();
                loadPage(activity.pageIndex + 1);
            }
        });
        // Opens on the case tab; its tag is still null here, so this starts the first refresh.
        handleClick(R.id.message_case);
    }

    /**
     * Stops both the refresh and load-more indicators, since either may have triggered the load,
     * then shows the empty view only when the adapter has no rows.
     */
    private void refreshViews() {
        mRefreshLayout.finishLoadmore();
        mRefreshLayout.finishRefreshing();
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Back and empty-view clicks are handled here too; tapping the empty view retries by starting
     * a refresh.
     */
    private void handleClick(int viewId) {
        switch (viewId) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.empty_view:
                mRefreshLayout.startRefresh();
                break;

            // Selected state is set on both tabs so that only one looks active, and the adapter
            // mode is switched before any data is set so rows bind with the right layout.
            case R.id.message_case:
                mMessageCase.setSelected(true);
                mMessageSystem.setSelected(false);
                mRefreshLayout.setEnableLoadmore(true);
                adapter.setCaseMode(true);
                // A tab that has loaded before reuses the activity's cached list rather than
                // hitting the network again.
                if (mMessageCase.getTag() == null) {
                    mRefreshLayout.startRefresh();
                } else {
                    adapter.setData(((MessageActivity) getActivity()).messages);
                }
                refreshViews();
                break;
            case R.id.message_system:
                mMessageCase.setSelected(false);
                mMessageSystem.setSelected(true);
                // System messages come from a single request with no paging, so load-more is
                // turned off on this tab.
                mRefreshLayout.setEnableLoadmore(false);
                adapter.setCaseMode(false);
                if (mMessageSystem.getTag() == null) {
                    mRefreshLayout.startRefresh();
                } else {
                    adapter.setData(messages);
                }
                refreshViews();
                break;
            default:
                break;
        }
    }

    /**
     * The tab is marked as loaded before the request ends, so a later tab switch reuses whatever
     * list exists even if this load fails.
     */
    private void loadPage(int pageNum) {
        if (adapter.isCaseMode()) {
            mMessageCase.setTag(1);
            MessageActivity.launch((MessageActivity) getActivity(), pageNum);
        } else {
            mMessageSystem.setTag(1);
            // On success the list is replaced wholesale. If the user has moved to the case tab
            // meanwhile, the fetched list is kept for later, but the visible rows are left alone.
            HttpClient.create(ApiService.class).getSystemMessages().compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response)
                {
                    List<MsgBean> list = new Gson().fromJson(response.get("data"), new TypeToken<ArrayList<MsgBean>>() {}.getType());
                    messages.clear();
                    messages.addAll(list);
                    // Removes non-message entries in place. remove(i--) steps back so the element
                    // that shifts into slot i is checked too; for [msg, x, y, msg], removing x at
                    // i=1 leaves y at index 1, which is then checked next.
                    for (int i = 0; i < messages.size(); i++) {
                        //跳过非消息类型
                        if (!messages.get(i).isMsg()) {
                            messages.remove(i--);
                        }
                    }
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    // Runs after success or failure. Rows are rebound only if the system tab is
                    // still selected, so a late response cannot overwrite case rows on screen.
                    if (!adapter.isCaseMode()) {
                        adapter.setData(messages);
                        refreshViews();
                    }
                }
            });
        }
    }

    /**
     * Fetches the full case before opening its detail screen; the loading dialog is hidden on
     * success and again in onFinish, so it also closes when the request fails.
     */
    private void openCaseDetail(String caseId) {
        // 从CaseApi获取详情
        showLoading(getString(R.string.loading));
        HttpClient.create(CaseApi.class)
                .getCaseDetail(caseId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<CaseBean>() {
                    @Override
                    public void onSuccess(CaseBean item) {
                        hideLoading();
                        CaseDetailActivity.start(getActivity(), item);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * Rebinds the adapter to MessageActivity.messages. It does nothing while the system tab is
     * shown, so case data cannot replace system rows.
     */
    public void reloadMessages() {
        if (!adapter.isCaseMode()) {
            return;
        }
        adapter.setData(((MessageActivity) getActivity()).messages);
        refreshViews();
    }

    @OnClick({R.id.back, R.id.empty_view, R.id.message_system, R.id.message_case})
    public void onClick(View v) {
        handleClick(v.getId());
    }

    /**
     * Binds MsgBean rows and handles the per-row action button. It is also the button's click
     * listener, and it finds the tapped row from the position stored in the button's tag.
     */
    public class MessageAdapter extends BaseAdapter<MsgBean> implements View.OnClickListener {
        private LayoutInflater inflater = getLayoutInflater();
        /**
         * Starts true to match the case tab being selected first. handleClick changes it, and both
         * binding and click handling read it.
         */
        private boolean caseMode = true;

        private MessageAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.message_item, parent, false);
        }

        /**
         * The index in the tag was set during binding. In case mode only unfinished cases open
         * details, and in system mode only article messages open a web page; every other tap is
         * ignored.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvNext) {
                MsgBean msgBean = (MsgBean) getItem((Integer) v.getTag());
                // 根据情况进入详情
                if (caseMode && !msgBean.isCaseFinish()) {
                    openCaseDetail(msgBean.caseId);
                } else if (!caseMode && msgBean.isArticle()) {
                    new WebActivity.Build(msgBean.detailUrl, msgBean.msgTitle)
                            .fixUrlTitle(true)
                            .show(getActivity());
                }
            }
        }

        public boolean isCaseMode() {
            return caseMode;
        }

        @Override
        public void bindItem(ViewHolder holder, MsgBean item, int index) {
            TextView title = holder.getTextView(R.id.message_title);
            TextView time = holder.getTextView(R.id.message_time);
            TextView content = holder.getTextView(R.id.message_content);
            ImageView iv = holder.getImageView(R.id.iv);
            TextView next = holder.getTextView(R.id.tvNext);
            View line = holder.getView(R.id.line);
            if (item == null) {
                return;
            }

            // Finished cases hide the "enter case" button and its divider, and case rows always
            // show text content and never the image.
            if (caseMode) {
                boolean caseFinish = item.isCaseFinish();
                next.setVisibility(caseFinish ? View.GONE : View.VISIBLE);
                line.setVisibility(caseFinish ? View.GONE : View.VISIBLE);

                content.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                next.setText("进入案件");
            } else {
                // Article messages show the logo image and the "read full text" button in place of
                // the text content; other system messages show only the text.
                boolean showArticle = item.isArticle();
                next.setVisibility(showArticle ? View.VISIBLE : View.GONE);
                line.setVisibility(showArticle ? View.VISIBLE : View.GONE);
                iv.setVisibility(showArticle ? View.VISIBLE : View.GONE);
                content.setVisibility(showArticle ? View.GONE : View.VISIBLE);
                if (showArticle) {
                    // The message id is appended as a query parameter; for example, logoUrl
                    // "a/logo" with msgId 7 loads "a/logo?msgId=7".
                    ImageLoader.load(MessageFragment.this, iv, String.format("%s?msgId=%s", item.logoUrl, item.msgId));
                }
                next.setText("查看全文");
            }
            title.setText(item.getTitle(caseMode));
            time.setText(item.getCreateTime(caseMode));
            content.setText(item.getContent(caseMode));
            // Storing the position lets one shared listener serve every row; a recycled holder
            // gets its tag overwritten here on each bind.
            next.setTag(index);
            next.setOnClickListener(this);
        }

        public void setCaseMode(boolean caseMode) {
            this.caseMode = caseMode;
        }
    }
}
