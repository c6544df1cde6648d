/*
 * Looks up each view field of OrderPersonListFragment by id in the inflated root and assigns it.
 * Clicks on the add layout are passed through a debouncing listener to the fragment's onClick.
 * unbind nulls every field and the listener, and a second call throws.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class OrderPersonListFragment_ViewBinding implements Unbinder {
  private OrderPersonListFragment target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View layoutAddView;

  @UiThread
  public OrderPersonListFragment_ViewBinding(final OrderPersonListFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has a different type, so a
    // layout change shows up when binding.
    target.tipsContainer = Utils.findRequiredViewAsType(source, R.id.tipsContainer, "field 'tipsContainer'", ViewGroup.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", TextView.class);
    // One lookup serves both the addContainer field and the click handler.
    view = Utils.findRequiredView(source, R.id.layout_add, "field 'addContainer' and method 'onClick'");
    target.addContainer = Utils.castView(view, R.id.layout_add, "field 'addContainer'", ViewGroup.class);
    layoutAddView = view;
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
    OrderPersonListFragment target = this.target;
    // A null target means bindings were already cleared, so calling unbind twice is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipsContainer = null;
    target.mTvTips = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.btnAdd = null;
    target.addContainer = null;

    layoutAddView.setOnClickListener(null);
    layoutAddView = null;
  }
}
