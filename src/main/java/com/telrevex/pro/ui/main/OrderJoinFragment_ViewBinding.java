/*
 * Binds OrderJoinFragment's three tab views by id and routes their clicks to its onClick. Each
 * listener is a debouncing wrapper, so rapid repeated taps do not reach onClick every time. The
 * views are also kept here so unbind can detach the listeners and clear the fragment's fields.
 */
package com.telrevex.pro.ui.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class OrderJoinFragment_ViewBinding implements Unbinder {
  private OrderJoinFragment target;

  /**
   * Kept separately from the fragment's fields so unbind can still remove the listener after
   * nulling the fragment's reference.
   */
  private View viewPresent;

  private View viewCommon;

  private View viewNotary;

  @UiThread
  public OrderJoinFragment_ViewBinding(final OrderJoinFragment target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted description if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.item_present, "field 'mPresent' and method 'onClick'");
    target.mPresent = view;
    viewPresent = view;
    // All three listeners call the same target.onClick, which tells the tabs apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_common, "field 'mCommon' and method 'onClick'");
    target.mCommon = view;
    viewCommon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_notary, "field 'mNotary' and method 'onClick'");
    target.mNotary = view;
    viewNotary = view;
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
    OrderJoinFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPresent = null;
    target.mCommon = null;
    target.mNotary = null;

    // Listeners are detached so the views no longer hold the fragment after unbinding.
    viewPresent.setOnClickListener(null);
    viewPresent = null;
    viewCommon.setOnClickListener(null);
    viewCommon = null;
    viewNotary.setOnClickListener(null);
    viewNotary = null;
  }
}
