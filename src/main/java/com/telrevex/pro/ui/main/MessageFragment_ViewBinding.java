/*
 * Connects MessageFragment's annotated fields and click handler to views found in its layout, and
 * undoes that wiring in unbind. The constructor looks up each required view, stores it into the
 * fragment field, and routes the two tabs, the empty view and the back button to the fragment's
 * onClick through ButterKnife's debouncing listener. The clickable views are also kept in this
 * object's own fields, so unbind can detach their listeners after the fragment's references are
 * cleared.
 */
package com.telrevex.pro.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * 消息
 */
public class MessageFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private MessageFragment target;

  /**
   * Kept separately from the fragment fields so listeners can still be removed after those fields
   * are nulled.
   */
  private View caseView;
  private View systemView;
  private View emptyView;
  private View backView;

  /**
   * Lookups throw if a required id is missing from the layout, and the description string names
   * the field or method that needed it. The back button is bound only for its click, so it has no
   * fragment field.
   */
  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment fragment, View source) {
    this.target = fragment;

    View view;
    view = Utils.findRequiredView(source, R.id.message_case, "field 'mMessageCase' and method 'onClick'");
    fragment.mMessageCase = view;
    caseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_system, "field 'mMessageSystem' and method 'onClick'");
    fragment.mMessageSystem = view;
    systemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClick(p0);
      }
    });
    fragment.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView' and method 'onClick'");
    fragment.mEmptyView = view;
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClick(p0);
      }
    });
  }

  /**
   * Clears the fragment's view fields first, then removes each click listener so the views no
   * longer hold references back to the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    MessageFragment fragment = this.target;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    fragment.mMessageCase = null;
    fragment.mMessageSystem = null;
    fragment.mRefreshLayout = null;
    fragment.mRecyclerView = null;
    fragment.mEmptyView = null;

    caseView.setOnClickListener(null);
    caseView = null;
    systemView.setOnClickListener(null);
    systemView = null;
    emptyView.setOnClickListener(null);
    emptyView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
