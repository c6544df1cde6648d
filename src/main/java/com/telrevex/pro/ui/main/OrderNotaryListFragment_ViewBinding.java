/*
 * Binds the notary order list fragment's refresh layout, list, empty view, add button and add
 * container by resource id into its fields, and sends clicks on the add container to the
 * fragment's onClick. unbind nulls the same fields and detaches that listener. Each lookup is
 * required, so a missing id fails while binding instead of leaving a null field.
 */
package com.telrevex.pro.ui.main;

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

public class OrderNotaryListFragment_ViewBinding implements Unbinder {
  private OrderNotaryListFragment target;

  private View layoutAddView;

  @UiThread
  public OrderNotaryListFragment_ViewBinding(final OrderNotaryListFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", TextView.class);
    View view;
    // The add container is looked up once as a plain View. That one reference is cast into the
    // fragment field and also kept here, so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.layout_add, "field 'addContainer' and method 'onClick'");
    target.addContainer = Utils.castView(view, R.id.layout_add, "field 'addContainer'", ViewGroup.class);
    layoutAddView = view;
    // The debouncing listener drops rapid repeat taps, so a fast double tap reaches onClick once.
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
    OrderNotaryListFragment target = this.target;
    // A second unbind throws, because target is cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.btnAdd = null;
    target.addContainer = null;

    layoutAddView.setOnClickListener(null);
    layoutAddView = null;
  }
}
