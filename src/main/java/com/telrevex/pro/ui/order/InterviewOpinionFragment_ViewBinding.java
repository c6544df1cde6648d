package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.e_2;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Binds the three views of InterviewOpinionFragment; there are no click bindings to undo.
 */
public class InterviewOpinionFragment_ViewBinding implements Unbinder {
  private InterviewOpinionFragment target;

  @w0
  public InterviewOpinionFragment_ViewBinding(InterviewOpinionFragment target, View source) {
    this.target = target;

    target.mFreshLayout = e_2.f(source, R.id.refresh_layout, "field 'mFreshLayout'", TwinklingRefreshLayout.class);
    target.mListView = e_2.f(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
    target.mEmptyView = e_2.f(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @i_2
  public void unbind() {
    InterviewOpinionFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's view fields so they no longer point at the destroyed view tree.
    target.mFreshLayout = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
