/*
 * Lists one category of messages in a pull-to-refresh, auto-loading list and opens a message when
 * it is tapped. The category comes from the "type" argument set by newInstance and decides which
 * filter loadData sends. loadData requests page currentPage, replaces the list on page 1 and
 * appends otherwise, then advances currentPage, while the response's page count decides whether
 * the end-of-list footer appears. Tapping a row sends two independent requests: one fetches the
 * detail and opens its url in a WebActivity, the other marks the message read and then clears its
 * red tag.
 */
package com.telrevex.pro.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.NewsListBean;
import com.telrevex.pro.ui.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.LinearLayoutManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.net.HttpClient;
import common.core.net.MessageApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.common.adapter.ViewHolder;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.functions.Function;

import app.common.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MsgTabFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.refresh)
    public TwinklingRefreshLayout refreshLayout;

    private int type;
    /**
     * 1-based number of the next page to request; reset to 1 by a refresh and advanced only after
     * a successful load.
     */
    private int currentPage = 1;
    /**
     * Page count taken from the last response's "pages" value; compared with currentPage to decide
     * on the footer.
     */
    private int totalPages = 1;
    public class NewsListAdapter extends BaseAdapter<NewsListBean> {
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (viewType == 1001) { //最后一个item布局
                return inflater.inflate(R.layout.no_more_hint_view, parent, false);
            } else {
                return inflater.inflate(R.layout.msg_list_item, parent, false);
            }
        }

        @Override
        public void bindItem(ViewHolder holder, NewsListBean item, int position) {
            // A null item leaves the row as inflated, with no text set.
            if (item == null) {
                return;
            }
            TextView textView1 = holder.getTextView(R.id.title);
            TextView textView2 = holder.getTextView(R.id.time);
            TextView textView3 = holder.getTextView(R.id.content);
            View iconView = holder.getView(R.id.red_tag_img);
            ImageView img = (ImageView) holder.getView(R.id.tag_img);

            textView1.setText(item.title);
            textView2.setText(item.publishDate);
            textView3.setText(item.content);
            // haveRead 0 shows the unread tag; INVISIBLE rather than GONE keeps its space, so rows
            // line up either way.
            if (item.haveRead == 0) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }

            // Any type other than 0 gets the second icon, including types 1 to 3 requested by the
            // announcement tab.
            if (item.type == 0) {
                img.setImageResource(R.mipmap.ic_tag_msg_xi);
            } else {
                img.setImageResource(R.mipmap.ic_tag_msg_gong);
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The detail request and the mark-read request run independently; neither waits for
            // the other, so the page may open even if marking read fails.
            if (getItem(pos) == null) return;
            openNewsDetail(getItem(pos).id);
            HttpClient.create(MessageApi.class).markRead(App.getCurrentUser().id, getItem(pos).id)
                    .compose(HttpClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            // On success the bean is updated in place and only that row is
                            // redrawn, which hides its red tag.
                            adapter.getItem(pos).haveRead = 1;
                            notifyItemChanged(pos);
                        }
                    });
        }

        private void openNewsDetail(String id) {
            HttpClient.create(MessageApi.class).getMessageDetail(id)
                    .compose(HttpClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            // The detail response is expected to carry a "url"; the page is shown
                            // with an empty title.
                            String url = getString(response, "url");
                            new WebActivity.Build(url, "").show(getActivity());
                        }
                    });
        }

        public LayoutInflater inflater;

        /**
         * The inflater comes from the fragment, so the adapter is built in onViewCreated, once the
         * fragment has its host.
         */
        private NewsListAdapter() {
            inflater = getLayoutInflater();
        }
    }

    private NewsListAdapter adapter;

    /**
     * The type travels in the arguments bundle, which the platform restores when it recreates the
     * fragment, unlike a constructor parameter.
     */
    public static MsgTabFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        MsgTabFragment fragment = new MsgTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable @Nullable Bundle savedInstanceState) {
        // getArguments() is non-null only if the fragment was made through newInstance; otherwise
        // this line throws.
        Bundle bundle = getArguments();
        type = bundle.getInt("type");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewsListAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting to page 1 makes onSuccess replace the list rather than append to it.
                currentPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load more reuses currentPage, which the previous success has already advanced,
                // so the next page is fetched.
                loadData();
            }
        });
        // Triggers onRefresh, which performs the first load.
        refreshLayout.startRefresh();
    }

    public void loadData() {
        JsonObject params = new JsonObject();
        params.addProperty("page", currentPage);
        params.addProperty("size", 10);
        params.addProperty("status", 1);
        // Type 1 asks for messages of types 1, 2 and 3 together through a "types" array; any other
        // type is sent as a single "type" value.
        if (type == 1) {
            JsonArray jarr = new JsonArray();
            jarr.add(1);
            jarr.add(2);
            jarr.add(3);
            params.add("types", jarr);
        } else {
            params.addProperty("type", type);
        }
        params.addProperty("userId", App.getCurrentUser().id);
        params.addProperty("applicationClientId", App.getCurrentUser().getOrgId());
        params.addProperty("thisApplicationId", App.getCurrentUser().getApplicationId());
        HttpClient.create(MessageApi.class).getMessageList(params)
                .map(ResponseObserver.transform(new Function<JsonObject, List<NewsListBean>>() {
                    @Override
                    public List<NewsListBean> apply(@NotNull JsonObject response) throws Exception {
                        JsonElement e = response.get("records");
                        // totalPages is updated here as a side effect of mapping, before onSuccess
                        // reads it.
                        totalPages = ResponseObserver.getInt(response, "pages");
                        return new Gson().fromJson(e, new TypeToken<ArrayList<NewsListBean>>(){}.getType());
                    }
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<NewsListBean>>() {
                    @Override
                    public void onSuccess(List<NewsListBean> response) {
                        if (response == null) return;

                        if (currentPage == 1) {
                            adapter.setData(response);
                        } else {
                            adapter.addData(response);
                        }
                        // The footer needs both the last page and more than eight rows: with 3
                        // pages, page 3 loaded and 25 rows it shows; with a single page of 5 rows
                        // it stays hidden.
                        if (currentPage >= totalPages && adapter.getItemCount() > 8) {
                            adapter.setShowNoMore(true);
                        } else {
                            adapter.setShowNoMore(false);
                        }
                        // Advancing only on success means a failed load leaves currentPage
                        // unchanged, so the next load more asks for the same page again.
                        currentPage++;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        // Both indicators are stopped here, so whichever gesture started the load,
                        // its spinner ends.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.msg_tab_fragment;
    }
}
