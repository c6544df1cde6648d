/*
 * Wires the activity's three bound view fields and routes clicks on item_all and item_recevie to
 * its onClick through debouncing listeners; unbind reverses all of it.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.TextTabLayout;

public class NotaryCheckDetailActivity_ViewBinding implements Unbinder {
  private NotaryCheckDetailActivity target;

  private View itemAllView;

  private View itemReceiveView;

  @UiThread
  public NotaryCheckDetailActivity_ViewBinding(NotaryCheckDetailActivity target) {
    // The window's decor view is the root in which the required ids are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotaryCheckDetailActivity_ViewBinding(final NotaryCheckDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TextTabLayout.class);
    view = Utils.findRequiredView(source, R.id.item_all, "field 'mItemAll' and method 'onClick'");
    target.mItemAll = Utils.castView(view, R.id.item_all, "field 'mItemAll'", TextView.class);
    // Kept so unbind can detach this listener after the field on the target is cleared.
    itemAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_recevie, "field 'mItemReceive' and method 'onClick'");
    target.mItemReceive = Utils.castView(view, R.id.item_recevie, "field 'mItemReceive'", TextView.class);
    itemReceiveView = view;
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
    NotaryCheckDetailActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mItemAll = null;
    target.mItemReceive = null;

    // The listeners captured the activity, so detaching them drops the views' references to it.
    itemAllView.setOnClickListener(null);
    itemAllView = null;
    itemReceiveView.setOnClickListener(null);
    itemReceiveView = null;
  }
}
