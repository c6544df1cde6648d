package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import base.click.ClickListener;
import binder.internal.ViewFinder;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class RelatedCaseFragment_ViewBinding implements Unbinder {
  private RelatedCaseFragment target;

  private View viewBtnRelated;

  @UiThread
  public RelatedCaseFragment_ViewBinding(final RelatedCaseFragment target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = ViewFinder.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    // btn_related is stored both as a field and locally so its click listener can be detached in
    // unbind after the target is cleared.
    view = ViewFinder.findRequiredView(source, R.id.btn_related, "field 'btnRelated' and method 'onClick'");
    target.btnRelated = view;
    viewBtnRelated = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RelatedCaseFragment target = this.target;
    // unbind may run only once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.btnRelated = null;

    // The listener is cleared so the button no longer holds a reference to the fragment through
    // the anonymous ClickListener.
    viewBtnRelated.setOnClickListener(null);
    viewBtnRelated = null;
  }
}
