package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.widget.SearchLayout;

/**
 * Binds views and click handlers to the fragment, and unbind clears them so the fragment keeps no
 * view references after its views are gone.
 */
public class NotaryCheckFragment_ViewBinding implements Unbinder {
  private NotaryCheckFragment target;

  private View viewBtnQuery;

  private View viewBtnMsg;

  @w0
  public NotaryCheckFragment_ViewBinding(final NotaryCheckFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyView = e_2.f(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRefreshLayout = e_2.f(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = e_2.f(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchView = e_2.f(source, R.id.layout_search, "field 'mSearchView'", SearchLayout.class);
    // Both buttons route to the same onClick, which tells them apart by view id.
    view = e_2.e(source, R.id.btn_query, "method 'onClick'");
    viewBtnQuery = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    view = e_2.e(source, R.id.btn_msg, "method 'onClick'");
    viewBtnMsg = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @i_2
  public void unbind() {
    NotaryCheckFragment target = this.target;
    // A second unbind call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mSearchView = null;

    // Listeners are removed because they capture the fragment through the target parameter.
    viewBtnQuery.setOnClickListener(null);
    viewBtnQuery = null;
    viewBtnMsg.setOnClickListener(null);
    viewBtnMsg = null;
  }
}
