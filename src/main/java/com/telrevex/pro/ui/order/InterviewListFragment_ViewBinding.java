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

/**
 * Wires InterviewListFragment's views and clicks from the layout and clears them again on unbind.
 */
public class InterviewListFragment_ViewBinding implements Unbinder {
  private InterviewListFragment target;

  /**
   * Kept so unbind can detach the click listeners that hold the fragment.
   */
  private View orderInterviewView;
  private View makeInterviewView;

  @w0
  public InterviewListFragment_ViewBinding(final InterviewListFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyView = e_2.f(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRefreshLayout = e_2.f(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = e_2.f(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Both buttons route to the same onClick, which tells them apart by view id.
    view = e_2.e(source, R.id.order_interview, "method 'onClick'");
    orderInterviewView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    view = e_2.e(source, R.id.make_interview, "method 'onClick'");
    makeInterviewView = view;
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
    InterviewListFragment target = this.target;
    // Unbinding twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;

    orderInterviewView.setOnClickListener(null);
    orderInterviewView = null;
    makeInterviewView.setOnClickListener(null);
    makeInterviewView = null;
  }
}
