/*
 * Binds NotaryBeforeFragment's view fields from its inflated layout and sends taps on the query
 * and message buttons to its onClick. unbind undoes both steps. Each required lookup throws an
 * exception naming the field or method if the id is missing or the view has the wrong type. Both
 * listeners are ButterKnife debouncing listeners, which suppress rapid repeated taps.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

import jacky.widget.SearchLayout;

public class NotaryBeforeFragment_ViewBinding implements Unbinder {
  private NotaryBeforeFragment target;

  /**
   * Kept so unbind can remove the listener; btn_msg has no field on the target, so this is its
   * only reference.
   */
  private View viewBtnQuery;

  private View viewBtnMsg;

  @UiThread
  public NotaryBeforeFragment_ViewBinding(final NotaryBeforeFragment target, View source) {
    this.target = target;

    View view;
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchView'", SearchLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    // One view serves both as the btnQuery field and as a click source, so it is looked up once
    // and stored in both places.
    view = Utils.findRequiredView(source, R.id.btn_query, "field 'btnQuery' and method 'onClick'");
    target.btnQuery = view;
    viewBtnQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.textFilter = Utils.findRequiredViewAsType(source, R.id.textFilter, "field 'textFilter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_msg, "method 'onClick'");
    viewBtnMsg = view;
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
    NotaryBeforeFragment target = this.target;
    // A second unbind finds target already null and throws, so it must be called at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mTabLayout = null;
    target.btnQuery = null;
    target.textFilter = null;

    // Fields are cleared first, then the listeners are detached through the locally held views.
    viewBtnQuery.setOnClickListener(null);
    viewBtnQuery = null;
    viewBtnMsg.setOnClickListener(null);
    viewBtnMsg = null;
  }
}
