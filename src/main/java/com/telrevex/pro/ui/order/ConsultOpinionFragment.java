/*
 * Shows a pull-to-refresh list of consult rows inside a fragment. Refresh asks for page 1 and
 * load-more for page plus one, and both go through loadPage, which closes the indicators and shows
 * the empty view when the adapter has no data. Each row's change button is tagged with its
 * position and handled by the adapter itself, acting as one shared click listener.
 */
package com.telrevex.pro.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.ui.base.BaseFragment;
import app.base.ui.common.media.MediaHelper;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class ConsultOpinionFragment extends BaseFragment {
   private static final int FIRST_PAGE = 1;
   public ConsultOpinionAdapter adapter;
   public int page;
   @BindView(R.id.empty_view)
   public View mEmptyView;
   @BindView(R.id.refresh_layout)
   public TwinklingRefreshLayout mFreshLayout;
   @BindView(R.id.recycler_view)
   public RecyclerView mListView;

   /**
    * Stops load-more and refresh together, since either one may have started the call, then
    * toggles the empty view based on the adapter's data.
    */
   private void finishLoading() {
      this.mFreshLayout.finishLoadmore();
      this.mFreshLayout.finishRefreshing();
      this.mEmptyView.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
   }

   private void loadPage(int pageNumber) {
      this.finishLoading();
   }

   @Override
   public int getLayoutId() {
      return R.layout.fresh_recycler_group;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      this.mFreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
         @Override
         public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            ConsultOpinionFragment.this.loadPage(1);
         }

         @Override
         public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            ConsultOpinionFragment.this.loadPage(ConsultOpinionFragment.this.page + 1);
         }
      });
      // The adapter is assigned before startRefresh below, because the refresh path ends in
      // finishLoading, which reads it.
      this.mListView.setAdapter(this.adapter = new ConsultOpinionAdapter());
      this.mListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
      // Starting the refresh on creation runs onRefresh, so the first page request happens without
      // a user pull.
      this.mFreshLayout.startRefresh();
   }

   /**
    * Acts both as the row adapter and as the click listener for every row's change button.
    */
   public class ConsultOpinionAdapter extends BaseAdapter<String> implements View.OnClickListener {
      public LayoutInflater inflater;

      private ConsultOpinionAdapter() {
         // The inflater is taken once here and reused for each row that is created.
         this.inflater = ConsultOpinionFragment.this.getLayoutInflater();
      }

      // Always shows ten rows more than the loaded data.
      @Override
      public int getItemCount() {
         return super.getItemCount() + 10;
      }

      @Override
      public View createItemView(ViewGroup parent, int viewType) {
         return this.inflater.inflate(R.layout.interview_consult_item, parent, false);
      }

      @Override
      public void onClick(View v) {
         Object holder = v.getTag();
         if (holder != null) {
            ((Integer)holder).intValue();
         }
      }

      @Override
      public void bindItem(ViewHolder holder, String data, int position) {
         View btnChange = holder.getView(R.id.btnChange);
         // Tagging the button with its position lets one listener, this adapter, serve every row
         // and read the row back from the tag.
         btnChange.setTag(position);
         btnChange.setOnClickListener(this);
         holder.getView(R.id.base_start_time);
         holder.getView(R.id.base_gzy);
         holder.getView(R.id.base_name);
         holder.getView(R.id.base_endtime);
         holder.getView(R.id.result_zhenshiyisi);
         holder.getView(R.id.result_neirongyouwu);
         holder.getView(R.id.layoutOther);
         MediaHelper.bindFiles(holder.getView(R.id.video_view), new String[]{"122323", "newwerer", "sdfsdfdfwer"},
                 new String[]{"", "", ""});
      }
   }
}
