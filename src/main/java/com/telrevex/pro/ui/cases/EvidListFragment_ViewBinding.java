/*
 * Binds the fragment's views for ButterKnife. The constructor looks up each required view in
 * source, stores the five view fields on the target, and routes clicks on the five buttons to
 * onCLick through DebouncingOnClickListener. unbind clears those fields, removes the listeners and
 * drops the held views; it can run only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidListFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null to mark the bindings as cleared.
   */
  private EvidListFragment target;

  /**
   * Each clickable view is kept so that unbind can remove its listener, including the three that
   * have no field on the fragment.
   */
  private View viewBtnAdd;

  private View viewAllGroup;

  private View viewAllPerson;

  private View viewAllTime;

  private View viewVideoQrcode;

  @UiThread
  public EvidListFragment_ViewBinding(final EvidListFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing from the layout, so every id bound here must
    // exist in it.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'mBtnAdd' and method 'onCLick'");
    target.mBtnAdd = view;
    viewBtnAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_group, "field 'mBtnGroup' and method 'onCLick'");
    // castView checks that the found view is a TextView before assigning it.
    target.mBtnGroup = Utils.castView(view, R.id.all_group, "field 'mBtnGroup'", TextView.class);
    viewAllGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onCLick(p0);
      }
    });
    // all_person, all_time and btn_video_qrcode only get a click listener; the fragment receives
    // them as the view passed to onCLick.
    view = Utils.findRequiredView(source, R.id.all_person, "method 'onCLick'");
    viewAllPerson = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_time, "method 'onCLick'");
    viewAllTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_video_qrcode, "method 'onCLick'");
    viewVideoQrcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onCLick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidListFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mBtnAdd = null;
    target.mBtnGroup = null;

    // Listeners are removed so the views no longer call back into the fragment.
    viewBtnAdd.setOnClickListener(null);
    viewBtnAdd = null;
    viewAllGroup.setOnClickListener(null);
    viewAllGroup = null;
    viewAllPerson.setOnClickListener(null);
    viewAllPerson = null;
    viewAllTime.setOnClickListener(null);
    viewAllTime = null;
    viewVideoQrcode.setOnClickListener(null);
    viewVideoQrcode = null;
  }
}
