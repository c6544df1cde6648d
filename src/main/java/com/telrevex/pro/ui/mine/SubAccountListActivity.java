/*
 * Shows a paged, pull-to-refresh list of sub-accounts and opens the add or detail screen from it.
 * Refresh loads page 1 and load-more asks for page plus one, and each reply's SonAccountList array
 * is parsed into beans that replace or extend the adapter's rows, which are then re-sorted as a
 * whole. The page field advances only when a page comes back non-empty. The add and detail screens
 * are opened for a result, so a returned OK triggers a fresh reload from page 1.
 */
package com.telrevex.pro.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.SubAccountBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SubAccountListActivity extends BaseActivity {
   private static final int REQUEST_ADD = 12;
   private static final int REQUEST_DETAIL = 13;
   public SubAccountAdapter adapter;
   /**
    * Last page number that returned rows; it starts at 0, so a load-more before any successful
    * load asks for page 1.
    */
   public int page;
   @BindView(R.id.empty_hint_view)
   public View mEmptyView;
   @BindView(R.id.recycler_view)
   public RecyclerView mRecyclerView;
   @BindView(R.id.refresh_layout)
   public TwinklingRefreshLayout mRefreshLayout;

   /**
    * Shared by refresh and load-more, so it stops both indicators whichever one was running, and
    * shows the empty view only when the adapter holds no rows.
    */
   private void finishLoading() {
      this.mEmptyView.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
      this.mRefreshLayout.finishRefreshing();
      this.mRefreshLayout.finishLoadmore();
   }

   /**
    * The TypeToken keeps the ArrayList element type at run time, so Gson builds SubAccountBean
    * objects rather than generic maps.
    */
   private Object parseSubAccountList(JsonObject response) throws Exception {
      return new Gson().fromJson(response.get("SonAccountList"), (new TypeToken<ArrayList<SubAccountBean>>() {
      }).getType());
   }

   private void loadPage(int pageNumber) {
      HttpClient.create(ApiService.class).getSubAccountList(pageNumber).map(
              ResponseObserver.transform(
                      response -> parseSubAccountList(response))
      )
              .compose(HttpClient.applySchedulers())
              .subscribe(new ResponseObserver<ArrayList<SubAccountBean>>() {
                 @Override
                 public void onSuccess(ArrayList<SubAccountBean> response) {
                    // An empty page leaves page unchanged, so with page at 2 a load-more asks for
                    // 3, gets nothing, and the next load-more asks for 3 again; an empty page 1
                    // shows no toast.
                    if (!response.isEmpty()) {
                       SubAccountListActivity.this.page = pageNumber;
                    } else if (pageNumber > 1) {
                       ToastUtils.show("已加载全部");
                    }

                    // Later pages are appended, the first page replaces the list.
                    SubAccountListActivity.this.adapter.updateData(response, pageNumber > 1);
                    // The sort runs over all rows after appending, so rows from a later page can
                    // land among earlier ones, and notifyDataSetChanged then redraws the whole
                    // list in the new order.
                    Collections.sort(SubAccountListActivity.this.adapter.getData(), new SubAccountBean.SubAccountComparator());
                    SubAccountListActivity.this.adapter.notifyDataSetChanged();
                 }

                 @Override
                 public void onFinish() {
                    super.onFinish();
                    SubAccountListActivity.this.finishLoading();
                 }
              });
   }

   @Override
   public void initView(Bundle savedInstanceState) {
      this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      // The 1 selects vertical dividers, matching the vertical linear layout manager set above.
      this.mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
      this.adapter = new SubAccountAdapter();
      this.mRecyclerView.setAdapter(this.adapter);
      this.mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
         @Override
         public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            SubAccountListActivity.this.loadPage(1);
         }

         @Override
         public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            SubAccountListActivity.this.loadPage(SubAccountListActivity.this.page + 1);
         }
      });
      // Starting the refresh when the screen opens fires the listener's onRefresh, which loads
      // page 1 for the first view of the list.
      this.mRefreshLayout.startRefresh();
   }

   @Override
   public int getLayoutId() {
      return R.layout.sub_account_list_activity;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // -1 is Activity.RESULT_OK, and 12 and 13 are the add and detail request codes, so a
      // cancelled or other result leaves the list as it is.
      if (resultCode == -1 && (requestCode == 12 || requestCode == 13)) {
         this.mRefreshLayout.startRefresh();
      }

   }

   @OnClick({2131296364, 2131297539})
   public void onClick(View view) {
      int id = view.getId();
      // Both the add button and the hint text open the add screen, using the add request code so
      // that an OK result from it reloads the list.
      if (id == R.id.btnAddSubAccount || id == R.id.tv_up_hint) {
         ActivityNavigator.startForResult(this, SubAccountAddActivity.class, 12);
      }

   }

   public class SubAccountAdapter extends BaseAdapter<SubAccountBean> {
      private SubAccountAdapter() {
      }

      @Override
      public View createItemView(ViewGroup parent, int viewType) {
         return SubAccountListActivity.this.getLayoutInflater().inflate(R.layout.sub_account_item, parent, false);
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         super.onItemClick(parent, view, position, id);
         Intent intent = new Intent(SubAccountListActivity.this.getActivity(), SubAccountDetailActivity.class);
         // The bean goes to the detail screen as a Serializable extra under the key
         // SubAccountBean, and the detail request code makes an OK result from that screen reload
         // the list on return.
         intent.putExtra("SubAccountBean", (Serializable)this.getItem(position));
         SubAccountListActivity.this.startActivityForResult(intent, 13);
      }

      @Override
      public void bindItem(ViewHolder holder, SubAccountBean data, int position) {
         TextView tvRealName = holder.getView(R.id.tvRealName);
         ImageView ivAccountStatus = holder.getImageView(R.id.ivAccountStatus);
         TextView tvAccount = holder.getView(R.id.tvAccount);
         TextView tvMobile = holder.getView(R.id.tvMobile);
         TextView tvNoRealName = holder.getView(R.id.tvNoRealName);
         tvRealName.setText(data.contact);
         tvAccount.setText(String.format("账号：%s", data.accountName));
         tvMobile.setText(String.format("电话：%s", data.contactPhone));
         // getAccountState supplies a drawable resource id for the status icon.
         ivAccountStatus.setImageResource(data.getAccountState());
         // Audit state 9 hides the "not verified" hint.
         tvNoRealName.setVisibility(String.valueOf(9).equals(data.auditState) ? View.GONE : View.VISIBLE);
      }
   }
}
