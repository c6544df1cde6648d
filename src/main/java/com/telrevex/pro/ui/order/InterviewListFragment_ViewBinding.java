/*
 * Links InterviewListFragment to its inflated layout. The constructor looks up the empty view,
 * refresh layout and list by id, stores each in the fragment's public field, and sends clicks on
 * order_interview and make_interview to target.onClick through debouncing listeners. unbind undoes
 * all of this: it nulls the fields, detaches the two listeners and drops the target. Because the
 * target is cleared, a second unbind throws IllegalStateException.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class InterviewListFragment_ViewBinding implements Unbinder {
  private InterviewListFragment target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View orderInterviewView;
  private View makeInterviewView;

  @UiThread
  public InterviewListFragment_ViewBinding(final InterviewListFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView throws if the id is missing from source; the string names the method for
    // that error.
    view = Utils.findRequiredView(source, R.id.order_interview, "method 'onClick'");
    orderInterviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.make_interview, "method 'onClick'");
    makeInterviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InterviewListFragment target = this.target;
    // A cleared target means unbind already ran once.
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
