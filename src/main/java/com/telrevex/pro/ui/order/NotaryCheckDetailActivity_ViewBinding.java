package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

import jacky.widget.TextTabLayout;

/**
 * Binds the tab layout and both item buttons, routing both clicks to onClick.
 */
public class NotaryCheckDetailActivity_ViewBinding implements Unbinder {
  private NotaryCheckDetailActivity target;

  private View itemAllView;

  private View itemReceiveView;

  @w0
  public NotaryCheckDetailActivity_ViewBinding(NotaryCheckDetailActivity target) {
    // Binds against the window's decor view, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @w0
  public NotaryCheckDetailActivity_ViewBinding(final NotaryCheckDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTabLayout = e_2.f(source, R.id.tabLayout, "field 'mTabLayout'", TextTabLayout.class);
    view = e_2.e(source, R.id.item_all, "field 'mItemAll' and method 'onClick'");
    target.mItemAll = e_2.c(view, R.id.item_all, "field 'mItemAll'", TextView.class);
    itemAllView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    view = e_2.e(source, R.id.item_recevie, "field 'mItemReceive' and method 'onClick'");
    target.mItemReceive = e_2.c(view, R.id.item_recevie, "field 'mItemReceive'", TextView.class);
    itemReceiveView = view;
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
    NotaryCheckDetailActivity target = this.target;
    // Unbinding twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mItemAll = null;
    target.mItemReceive = null;

    // Clears listeners so the held views stop calling into a finished activity.
    itemAllView.setOnClickListener(null);
    itemAllView = null;
    itemReceiveView.setOnClickListener(null);
    itemReceiveView = null;
  }
}
