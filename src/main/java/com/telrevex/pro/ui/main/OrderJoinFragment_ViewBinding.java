package com.telrevex.pro.ui.main;

import android.view.View;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

public class OrderJoinFragment_ViewBinding implements Unbinder {
  private OrderJoinFragment target;

  private View viewPresent;

  private View viewCommon;

  private View viewNotary;

  @w0
  public OrderJoinFragment_ViewBinding(final OrderJoinFragment target, View source) {
    this.target = target;

    View view;
    // Each of the three tab views is stored as a field and routed to onClick, and is kept here so
    // its listener can be removed on unbind.
    view = e_2.e(source, R.id.item_present, "field 'mPresent' and method 'onClick'");
    target.mPresent = view;
    viewPresent = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    view = e_2.e(source, R.id.item_common, "field 'mCommon' and method 'onClick'");
    target.mCommon = view;
    viewCommon = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    view = e_2.e(source, R.id.item_notary, "field 'mNotary' and method 'onClick'");
    target.mNotary = view;
    viewNotary = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @i_2
  public void a() {
    OrderJoinFragment target = this.target;
    // Calling unbind a second time throws, because the target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPresent = null;
    target.mCommon = null;
    target.mNotary = null;

    // Listeners are removed before the views are released so the clicks no longer reach the
    // fragment after unbinding.
    viewPresent.setOnClickListener(null);
    viewPresent = null;
    viewCommon.setOnClickListener(null);
    viewCommon = null;
    viewNotary.setOnClickListener(null);
    viewNotary = null;
  }
}
