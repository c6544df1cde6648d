/*
 * Stores the refresh layout, list and empty view of InterviewOpinionFragment's layout in its
 * public fields by id, and nulls them again on unbind. Any missing id makes the constructor throw,
 * because each view is required.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class InterviewOpinionFragment_ViewBinding implements Unbinder {
  private InterviewOpinionFragment target;

  @UiThread
  public InterviewOpinionFragment_ViewBinding(InterviewOpinionFragment target, View source) {
    this.target = target;

    target.mFreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mFreshLayout'", TwinklingRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterviewOpinionFragment target = this.target;
    // The target is cleared after the first unbind, so a second call fails here instead of running
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFreshLayout = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
